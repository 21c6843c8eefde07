/*
 * Turns a shopper's baskets into an order and sends the browser on to the chosen external payment
 * method. doGet works out the organization and shop URL, then handlePaymentRequest creates the
 * order under a per-session lock through sessionSynchronizedCreateOrder and createOrder.
 * createOrder runs preOrderChecks before the order is persisted and postOrderChecks after it, and
 * a failed post-check cancels the order. A PaymentTransaction is then saved, and the browser gets
 * either an auto-submitting vendor form from redirectToVendor or a plain redirect to the
 * CompletePayment URL. Validation exceptions send the shopper back to the shop page, and any other
 * exception is logged and answered with a 500 error.
 */
package jalnotia.sse.web.client;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Meta;
import org.apache.log4j.Logger;

import jalnotia.event.EventInvoker;
import jalnotia.event.OfflinePaidOrderReceivedEvent;
import jalnotia.event.OnlinePaidOrderReceivedEvent;
import jalnotia.event.OrderReceivedEvent;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.sse.Client;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.preorderplugin.PreOrderPlugin;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.util.Notification;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.Persister;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Redirects the user to the selected payment method and creates an order.
 *
 */
public class RedirectPayment extends Client implements ElementData,
		ParameterInitializer {
	private static final long serialVersionUID = -6357467853638245632L;
	private static Logger logger = Logger.getLogger(RedirectPayment.class);
	/**
	 * Written as the author of the history items that postOrderChecks adds to cancelled orders.
	 */
	public static final String SERVLET_NAME = "RedirectPayment";

	/**
	 * Registers orderid so that the ParameterManager built in doGet can report whether the request
	 * supplied it.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter("orderid", 0);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doGet(req, res);
	}

	/**
	 * Serves both GET and POST, because doPost delegates here.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		res.setContentType(getContentType());
		req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());

		try {
			HttpSession session = this.getSession(req, res);
			// The organization is read from the session's "database" attribute first, and the
			// request is consulted only when the session has none.
			String organization = (String) session.getAttribute("database");
			if (organization == null) {
				organization = getOrganization(req, res);
			}

			// Without an organization no persister context can be chosen, so the request ends with
			// a 404 before any order work starts.
			if (organization == null) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND,
						"Database wasn't specified");
			} else {
				Persister persister = ManagerFactoryLocator.getManagerFactory()
						.getPersister();
				ClientInfo info = new ClientInfo(persister, session, req, res);
				ParameterManager reqParams = new ParameterManager(this, req);

				// The shop URL kept in the session wins, and the model's client URL is the
				// fallback. It becomes both the bounce-back target and the transaction's return
				// URL.
				String shopUrl = (String) session.getAttribute("shopurl");
				if (shopUrl == null)
					shopUrl = ShopEngine.getClientURL(persister.getModel());

				// The incoming orderid is only stored; handlePaymentRequest later overwrites it
				// with the number of the newly created order.
				if (reqParams.wasGiven("orderid")) {
					info.setStoredParameter("orderid", reqParams
							.getString("orderid"));
				}

				// Only the two validation exceptions lead back to the shop page; anything else
				// falls through to the outer catch and becomes a 500 response.
				try {
					this.handlePaymentRequest(info, shopUrl);
				} catch (PreOrderValidationException popve) {
					res.sendRedirect(shopUrl + "file" + "=" + ""
							+ "&" + "pageID" + "=" + 5);
					return;
				} catch (PostOrderValidationException popve) {
					res.sendRedirect(shopUrl + "file" + "=" + ""
							+ "&" + "pageID" + "=" + 5);
					return;
				}
			}
		} catch (Exception e) {
			logger.error("Processing payment caused exception", e);
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Error occured when processing payment.");
		} finally {
			// Runs on every path, including after sendError or sendRedirect, so that whatever is
			// buffered is committed.
			res.flushBuffer();
		}
	}

	/**
	 * The order must exist before the transaction, because the transaction is created from the
	 * order and the completion URL embeds the transaction's id.
	 */
	private void handlePaymentRequest(ClientInfo info, String shopUrl)
			throws PreOrderValidationException, PostOrderValidationException,
			Exception {
		logger.debug("To bank (" + info.getDatabase() + ")");

		// Create order and add to session
		Customer loggedCustomer = PasswordTemplate
				.getLoggedCustomer(info.getSession());
		// Generate order
		Order order = sessionSynchronizedCreateOrder(info, loggedCustomer);
		// Replaces any orderid stored by doGet, so the stored value always points at the order
		// just created.
		info.setStoredParameter("orderid", order.getOrderNumber().toString());
		// Create PaymentTransaction to store the payment information and
		// get the information needed for url
		PaymentTransaction transaction = order
				.createPaymentTransaction(info.getDBModel());
		// The return URL is set before saving so that the stored transaction carries it.
		transaction.setReturnUrl(shopUrl);
		PaymentSession paymentSession = info.getPersister()
				.getPaymentSession();
		// Saving comes before the completion URL is built, because that URL embeds
		// transaction.getId(). For example, payment method M and transaction id 42 give the client
		// URL followed by "CompletePayment/M/42/?".
		paymentSession.saveTransaction(transaction);
		// Get return url of the redirection
		String completePaymentUrl = ShopEngine.getClientURL(info.getDBModel())
				+ "CompletePayment" + "/"
				+ transaction.getPaymentMethod() + "/"
				+ transaction.getId().toString() + "/?";

		// Get parameters from payment...
		Form paymentForm = paymentSession.getPaymentForm(transaction,
				completePaymentUrl);

		// A null form means the payment method needs no vendor form fields, so the browser goes
		// straight to the completion URL.
		if (paymentForm != null) {
			// redirect by submitting the payment form
			this.redirectToVendor(info, paymentForm, transaction);
		} else {
			// plain redirect to the completion url
			info.getHttpServletResponse().sendRedirect(completePaymentUrl);
		}
	}

	/**
	 * Writes a complete HTML page containing the vendor's payment form and sends it as the
	 * response body instead of a redirect.
	 */
	private void redirectToVendor(ClientInfo info, Form paymentForm,
			PaymentTransaction transaction) throws Exception, IOException {
		PrintWriter out = null;
		try {
			Notification buttonLabel = new Notification(
					"redirection_to_bank_button", info.getThemeObject());
			Notification redirectionInfo = new Notification(
					"redirection_to_bank_info", info.getThemeObject());

			// The label is HTML-escaped because it comes from theme text; the button is what a
			// shopper without scripting presses to submit the form by hand.
			Input submitButton = new Input(Input.SUBMIT, "Submit",
					Utils.htmlentities(buttonLabel.getText()));

			Html html = new Html();
			Doctype doctype = new Doctype.Html40Transitional();
			Body body = new Body();
			// The onload handler submits forms[0], which is the payment form because it is the
			// only form added to the body.
			body.setOnLoad("JavaScript:this.document.forms[0].submit();");
			body.setBgColor("#FFFFFF")
					.addElement(new BR())
					.addElement(new BR())
					.addElement(
							paymentForm
									.setName("paymentform")
									.setTarget("_top")
									.addElement(new BR())
									.addElement(
											redirectionInfo
													.getHtml(
															info
																	.getFreeHtmlTemplateContentWriter(),
															info
																	.getCurrencyFormat()))
									.addElement(new BR()).addElement(
											submitButton));

			PaymentSession paymentSession = info.getPersister()
					.getPaymentSession();
			// The payment definition is fetched to get its character encoding, which is used in
			// both the meta tag and the Content-Type header so the vendor receives the form in the
			// charset it expects.
			Payment payment = paymentSession.getPaymentById(transaction);

			Head head = new Head().addElement(new Meta().setHttpEquiv(
					"Content-Type").setContent(
					"text/html; charset=" + payment.getContentTypeEncoding()));
			html.addElement(head).addElement(body);

			HttpServletResponse res = info.getHttpServletResponse();
			// An expiry date in the past plus the no-store headers keep browsers and proxies from
			// caching the auto-submit page, so going back does not post the form again from cache.
			res.setHeader("Expires", "Sun, 1 Jan 1995 12:00:00 GMT");
			res.setHeader("Cache-Control",
					"no-store, no-cache, must-revalidate");
			res.addHeader("Cache-Control", "post-check=0, pre-check=0");
			res.setHeader("Pragma", "no-cache");
			// Replaces the content type set at the start of doGet with one carrying the payment's
			// encoding; it has to be set before getWriter is called for the charset to apply to
			// the writer.
			res.setContentType("text/html; charset="
					+ payment.getContentTypeEncoding());
			out = info.getHttpServletResponse().getWriter();
			out.println(doctype.toString());
			html.output(out);
			out.println(this.timestamp());
		} finally {
			// out stays null if building the page fails before getWriter is called, and then
			// nothing is flushed or closed.
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	/**
	 * Creates the order while holding the session lock, or the servlet
	 * itself if the session has no lock.
	 */
	private Order sessionSynchronizedCreateOrder(ClientInfo info,
			Customer customer) throws PreOrderValidationException,
			PostOrderValidationException, Exception {
		// Perform orders inside a synchronized block to ensure
		// that one client's multiple simultaneous requests
		// cannot create multiple orders
		Order order = null;
		// The lock object is whatever the session holds under this attribute; it is used only as a
		// monitor and never modified here.
		Object sessionLock = info.getSession().getAttribute(
				"SESSION_ATOMIC_LOCK");
		if (sessionLock != null) {
			// The lock will be different for every client if they use
			// different browsers, but at least multiple tabs or windows with
			// one browser will not create multiple orders anymore.
			synchronized (sessionLock) {
				order = this.createOrder(info, customer);
			}
		} else {
			logger
					.warn("SessionAtomicLock was not found from Session, fallback to synchronize on Servlet.");
			// The fallback locks the servlet instance, which makes order creation for every client
			// served by this instance run one at a time.
			synchronized (this) {
				order = this.createOrder(info, customer);
			}
		}
		return order;
	}

	/**
	 * Validates the session, creates the order, checks it and fires the
	 * order events.
	 */
	private Order createOrder(ClientInfo info, Customer customer)
			throws PreOrderValidationException, PostOrderValidationException,
			Exception {
		// The baskets are refreshed inside the lock so that validation and order creation see the
		// session's current baskets.
		info.refreshBaskets();
		OrderForm orderForm = new OrderForm();
		// Throws before anything is persisted, so a rejected request leaves no order behind.
		this.preOrderChecks(info, orderForm);
		Order order = info.getPersister().getOrderSession().createOrder(
				info.getSessionID(), orderForm, info.getCurrencyFormat());
		// The coupon code is cleared once the order exists, so a later request in the same session
		// does not reuse it.
		info.removeStoredParameter("coupon_code");
		Payment payment = null;
		// payment stays null when the order has no payment method; postOrderChecks then cancels
		// the order for that reason before the events below are reached.
		if (order.getPaymentMethod() != null) {
			PaymentContainer paymentManager = PluginServiceLocator
					.getInstance().getPaymentContainer(info.getDatabase());
			payment = paymentManager.getPaymentById(order.getPaymentMethod(),
					null);
		}
		// Statistics and events are reported only for orders that pass these checks, because a
		// failed check throws.
		postOrderChecks(info.getPersister(), order, payment);

		StatisticsManager sm = ManagerFactoryLocator.getManagerFactory()
				.getStatisticsManager();
		sm.reportOrder(order);

		EventInvoker.getInstance().invokeEvent(
				new OrderReceivedEvent(info.getDatabase(), order
						.getOrderNumber()));

		// Besides the general OrderReceivedEvent, exactly one of the online and offline paid
		// events is fired, chosen by the payment's isOnlinePayment flag.
		if (payment.isOnlinePayment())
			EventInvoker.getInstance().invokeEvent(
					new OnlinePaidOrderReceivedEvent(info.getDatabase(), order
							.getOrderNumber()));
		else
			EventInvoker.getInstance().invokeEvent(
					new OfflinePaidOrderReceivedEvent(info.getDatabase(), order
							.getOrderNumber()));

		return order;
	}

	/**
	 * Cancels the created order if it is not valid for an external payment.
	 */
	private void postOrderChecks(Persister persister, Order order,
			Payment payment) throws PostOrderValidationException {
		// Checks run in a fixed order: negative total, negative basket quantity, missing payment
		// method, non-external payment. For each failure the order gets a history item, is
		// cancelled and the exception is thrown, so only the first failure is recorded; a total of
		// -5.0 stops here.
		if (order.getTotal() < 0d) {
			logger.error("(" + persister.getDatabase() + "): Order #"
					+ order.getId()
					+ " has negative total sum! Canceling!");
			order.addHistoryItem(null, SERVLET_NAME, "Negative total sum! "
					+ "Canceling order.");
			persister.getOrderSession().cancelOrder(order);
			throw new PostOrderValidationException("Negative total sum! "
					+ "Canceling order.");
		}
		// Quantity zero passes; only a quantity below zero cancels the order.
		Iterator<Basket> it = order.getBaskets().iterator();
		while (it.hasNext()) {
			Basket basket = it.next();
			if (basket.getQuantity() < 0) {
				logger.error("(" + persister.getDatabase() + "): Order #"
						+ order.getId()
						+ " has a basket with negative quantity! Canceling!");
				order.addHistoryItem(null, SERVLET_NAME,
						"Negative quantity in a basket! " + "Canceling order.");
				persister.getOrderSession().cancelOrder(order);
				throw new PostOrderValidationException(
						"Negative quantity in a basket! " + "Canceling order.");
			}
		}
		if (order.getPaymentMethod() == null) {
			logger.warn("The created order #" + order.getId()
					+ " has no payment method. Cancelling.");
			order.addHistoryItem(null, SERVLET_NAME,
					"No payment method found for order! " + "Canceling order.");
			persister.getOrderSession().cancelOrder(order);
			throw new PostOrderValidationException(
					"No payment method found for order! " + "Canceling order.");
		}

		// A null payment skips this check, which only rejects payment methods that are found and
		// are not external.
		if (payment != null && !payment.isExternal()) {
			logger.warn("Order #" + order.getId()
					+ " has non-external payment method " + payment.getName()
					+ ". Cancelling.");
			order.addHistoryItem(null, SERVLET_NAME,
					"Has non-external payment method! " + "Canceling order.");
			persister.getOrderSession().cancelOrder(order);
			throw new PostOrderValidationException(
					"Has non-external payment method! " + "Canceling order.");
		}
	}

	/**
	 * Runs the pre-order plugins and validates the order form, payment
	 * method and baskets before the order is created.
	 */
	private void preOrderChecks(ClientInfo info, OrderForm orderForm)
			throws PreOrderValidationException,
			PreOrderPluginValidationException {
		// Stays true until a plugin's act returns false. After that, the remaining plugins are
		// still iterated but act is no longer called on them.
		boolean passedValidations = true;
		PluginServiceLocator pluginLocator = PluginServiceLocator.getInstance();
		List orderPlugins = pluginLocator.getPreOrderPlugins(info
				.getOrganization());
		if (orderPlugins != null) {
			Iterator it = orderPlugins.iterator();
			while (it.hasNext()) {
				PreOrderPlugin plugin = (PreOrderPlugin) it.next();
				try {
					if (passedValidations) {
						passedValidations = plugin.act(info);
					}
				} catch (Exception e) {
					logger.error("PreOrderPlugin "
							+ plugin.getClass().getName()
							+ " threw exception! organization: "
							+ info.getOrganization(), e);
					// A plugin exception is logged with the organization and rethrown unchecked,
					// so it does not go through the validation-exception handling in doGet.
					throw new RuntimeException(
							"Exception thrown by PreOrderPlugin.", e);
				}
			}
		}
		if (!passedValidations) {
			logger.info("PreOrderPlugin did not allow the order to be completed.");
			throw new PreOrderPluginValidationException();
		} else {
			// The form is populated from the client info only after every plugin has allowed the
			// order, and validation errors of any kind are reported as a single
			// PreOrderValidationException.
			orderForm.populate(info);
			FormErrors errors = orderForm.validate(info);
			if (!errors.isEmpty()) {
				throw new PreOrderValidationException(
						"Order answers did not pass validations");
			} else {
				// A missing stored payment_method is treated as a validation failure, so the
				// shopper is sent back to the shop instead of getting an error page.
				String paymentId = info
						.getStoredParameter("payment_method");
				if (paymentId == null) {
					logger
							.warn("["
									+ info.getPersister().getDatabase()
									+ "] Payment method null! "
									+ "Customer probably tried to return "
									+ "to payment using back button. "
									+ "Redirecting back to shop...");
					throw new PreOrderValidationException(
							"PaymentMethod identification not given");
				}
				// An order is refused when the persister finds no baskets for this session id.
				if (info.getPersister().getOrderSession().findBasketsBySession(
						info.getSessionID()).isEmpty()) {
					throw new PreOrderValidationException(
							"No baskets found in the sessions");
				}
				return;
			}
		}
	}
}
