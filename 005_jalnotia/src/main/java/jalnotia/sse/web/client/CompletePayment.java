/*
 * Handles a customer's return from an external payment service. doPost (and doGet through it)
 * resolves the organization and payment method, opens a Persister and hands over to
 * returnFromBank. returnFromBank marks the transaction as handled in the session, loads the
 * transaction, reads the payment result and the order, and lets invokePaymentEvents cancel,
 * uncancel, fail or confirm that order. Results reach the shop page as stored parameters on the
 * ClientInfo, and the customer is redirected to the shop URL unless an error response has already
 * been committed. A session attribute per transaction id keeps a repeated return from being
 * processed twice.
 */
package jalnotia.sse.web.client;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.orders.OrderPaymentEventInvoker;
import jalnotia.sse.Client;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.util.PaymentUtils;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.Persister;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CompletePayment extends Client implements ElementData, ParameterInitializer {
	
	/**
	 * Prefix of the per-transaction session attribute; the id is appended, so transaction 42 gives
	 * "CompletePayment.transaction.handled.42".
	 */
	private static final String ATTR_TRANSACTION_HANDLED = "CompletePayment.transaction.handled.";

	private static Logger logger = Logger.getLogger(CompletePayment.class);

	/**
	 * Registers "orderid" with a default of 0 so that the ParameterManager in doPost can tell
	 * whether the request supplied it.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter("orderid", 0);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public CompletePayment() {
		super();
	}

	/**
	 * This method just calls doPost method.
	 * @param request servlet request
	 * @param response servlet response
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
		doPost(request, response);
	}

	/**
	 * Handles the return from the payment service and redirects back to the shop.
	 * 
	 * @param request servlet request
	 * @param response servlet response
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
		Persister persister = null;
		response.setContentType(getContentType());
		try {
			HttpSession session = getSession(request, response);
			// The transaction id may be null; getPaymentTransaction then looks the transaction up
			// from the request by payment method instead.
			Long transactionId = PaymentUtils.getTransactionIdFromRequest(request);
			String paymentMethod = PaymentUtils.getMethodIdFromRequest(request);
			
			// The organization stored in the session under "database" takes precedence; it is
			// resolved from the request only when that attribute is missing.
			String organization = (String) session.getAttribute("database");
			if (organization == null) {
				organization = getOrganization(request, response);
			}
			// Both values are required; without either one the request is answered with 400 and
			// nothing is loaded.
			if (organization != null && paymentMethod != null) {
				persister = ManagerFactoryLocator.getManagerFactory().getPersister();
				if (persister != null) {
					ClientInfo info = new ClientInfo(false, persister, session, request, response);
					ParameterManager reqParams = new ParameterManager(this, request);
					// An order id given on the request is kept as a stored parameter;
					// returnFromBank overwrites it with the order id recorded in the transaction
					// when that value parses as a number.
					if (reqParams.wasGiven("orderid")) {
						info.setStoredParameter("orderid", reqParams.getString("orderid"));
					}
					returnFromBank(request, response, persister, info, paymentMethod, transactionId);
				}
			} else {
				logger.warn("Missing information: Organization=" + organization + " Payment=" + paymentMethod);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing information");
			}
		} catch (PaymentMethodNotAvailableException e) {
	        logger.error("Payment method is not available.", e);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Payment method is not available");
			}
		} catch (Exception ex) {
			logger.error("Processing payment caused exception.", ex);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Processing payment failed");
			}
		} finally {
			// Flushing in finally commits whatever status, redirect or error was set on the path
			// taken.
			response.flushBuffer();
		}
	}

	/**
	 * The redirect target is the session's "shopurl" or, failing that, the model's client URL.
	 * Each outcome sets the main frame page and stored parameters that the shop page reads after
	 * the redirect.
	 */
	private void returnFromBank(HttpServletRequest request, HttpServletResponse response, Persister persister, ClientInfo info, String paymentMethod, Long transactionId) throws PaymentMethodNotAvailableException, Exception, IOException {
		logger.debug("From bank (" + persister.getDatabase() + ")");
		String shopUrl = (String) info.getSession().getAttribute("shopurl");
		if (shopUrl == null) {
			shopUrl = ShopEngine.getClientURL(persister.getModel());
		}
		
		// The check also sets the marker, so from here on a second return with the same id in this
		// session only logs and redirects.
		if (isTransactionHandled(transactionId, info)) {
			logger.warn("Transaction #" + transactionId + " has already been handled");
		} else {
			logger.debug("Transaction not handled yet");

			// When loading fails, getPaymentTransaction has already sent 404 and returns null; the
			// response is then committed, so the final redirect is skipped.
			PaymentTransaction transaction = getPaymentTransaction(persister.getPaymentSession(), transactionId, response, request, paymentMethod);
			if (transaction == null) {
				logger.warn("Couldn't find transaction when returning from payment. Transaction: " + transactionId + " in organization " + persister.getDatabase() + ".");
				// Page "6" with payment_return "1" is the fallback whenever the transaction or its
				// order cannot be found.
				info.setMainFramePage("6");
				info.setStoredParameter("payment_return", "1");
			}
			else {
				logger.debug("Handling return of transaction #" + transaction.getId());
				try {
				int resultCode = persister.getPaymentSession().readPaymentResult(transaction, request, response);
				Order order = null;
				try {
					// The transaction holds the order id as text; a non-numeric value is logged
					// and leaves order null, which leads to the fallback below.
					Long orderNumber = new Long(transaction.getOrderId());
					info.setStoredParameter("orderid", orderNumber.toString());
					order = persister.getOrderSession().loadOrderByOrderNumber(orderNumber);
				} catch (NumberFormatException nfe) {
					logger.error("Invalid order id " + transaction.getOrderId() + "given in transaction" + 
						transaction.getId() + " when returning from payment in organization " + 
							persister.getDatabase() + ".", nfe);
				}
				if (order == null) {
					logger.warn("Couldn't find order when returning from payment. Transaction: " + transactionId + " in organization " + persister.getDatabase() + ".");
					info.setMainFramePage("6");
					info.setStoredParameter("payment_return", "1");
				}  else {
					invokePaymentEvents(persister, info, transaction, resultCode, order);
				}	
				
				// Payment and delivery choices are cleared once a transaction has been read,
				// whether or not its order was found.
				info.setStoredParameter("payment_method", null);
				info.setStoredParameter("delivery_method", null);
				} catch (Exception e) {
					// Removing the marker lets a later return for the same transaction be
					// processed again, since this attempt did not finish; the exception then goes
					// on to doPost.
					info.getSession().removeAttribute(ATTR_TRANSACTION_HANDLED + transactionId);
					throw e;
				}
				
				
			}
			
		}
		if (!response.isCommitted()) {
			response.sendRedirect(shopUrl);
		}
	}

	/**
	 * Check-and-set on the session: the first call for an id stores TRUE and returns false, and
	 * every later call returns true. Synchronizing on the servlet instance keeps two concurrent
	 * requests from both seeing the attribute as missing.
	 */
	private synchronized boolean isTransactionHandled(Long transactionId, ClientInfo info) {
		HttpSession session = info.getSession();
		String alreadyHandledAttrName = ATTR_TRANSACTION_HANDLED + transactionId;
		
		if (session.getAttribute(alreadyHandledAttrName) == null) {
			session.setAttribute(alreadyHandledAttrName, Boolean.TRUE);
			return false;
		}
		return true;
		
	}

	/**
	 * Applies the payment result to the order. ORDER_CANCELLED cancels it unless the transaction
	 * is already paid; ORDER_ACCEPTED uncancels a cancelled order and then fires the payment
	 * events; ORDER_FAILED fails it unless paid. Any other code leaves the order untouched, and in
	 * every case the code is passed to the shop page as payment_return.
	 */
	private void invokePaymentEvents(Persister persister, ClientInfo info, PaymentTransaction transaction, int resultCode, Order order) throws Exception {
		 
		if (resultCode == Payment.ORDER_CANCELLED && order != null) {
			if(transaction.hasBeenPaid()) {
				logger.warn("Attempt to cancel a payment that has already been paid! transaction #" + 
						transaction.getId() + ", order #" + order.getOrderNumber() + "organization: " + persister.getDatabase());
			} else {
				logger.warn("Payment cancelled for order " + order.getOrderNumber().toString() +
						" in organization " + persister.getDatabase() + ", result code: " + resultCode);
				persister.getOrderSession().cancelOrder(order);
			}
		} else if (resultCode == Payment.ORDER_ACCEPTED && order != null) {
			if (order.isCancelled()) {
				logger.warn("Order #" + order.getOrderNumber() + " in organization " + persister.getDatabase() + " was cancelled previously, but now received succesful payment. Uncanceling...");
				persister.getOrderSession().uncancelOrder(order);
			}
			// Payment events are invoked for every accepted result, whether or not the order had
			// been cancelled before.
			OrderPaymentEventInvoker.getInstance().invokePaymentEvents(persister.getDatabase(), order.getOrderNumber(), transaction.getPaymentMethod());
		}
		else if (resultCode == Payment.ORDER_FAILED && order != null) {
			if(!transaction.hasBeenPaid()) {
				persister.getOrderSession().failOrder(order);
			}
			
		}
		info.setMainFramePage("6");
		// Concatenating with an empty string stores the int code as its decimal text.
		info.setStoredParameter("payment_return", "" + resultCode);
	}

	/**
	 * With a transaction id the transaction is loaded directly; without one, the payment session
	 * finds it from the request data for the given method. Any exception is logged and answered
	 * with 404, and null is returned so the caller skips processing.
	 */
	private PaymentTransaction getPaymentTransaction(PaymentSession paySession, Long transactionId,
			HttpServletResponse response, HttpServletRequest request, String paymentMethod) throws Exception {
		PaymentTransaction transaction = null;
		try {
			if (transactionId != null) {
				transaction = paySession.loadTransaction(transactionId);
			}
			else {
				transaction = paySession.loadTransactionFromRequest(paymentMethod, request);
				
			}
			return transaction;
		}
		catch (Exception ex) {
			logger.error("Invalid transaction id given (" + transactionId +
					") when returning from payment in organization " + 
					".", ex);
			logger.error("TransactionId: " + transactionId + ". Not found!", ex);
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "TransactionId: " + transactionId + " . Not found!");
			return null;
		}

	}
}
