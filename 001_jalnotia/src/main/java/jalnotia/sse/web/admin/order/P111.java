/*
 * Serves the admin order editor: it picks one order, handles any posted edits, and renders the
 * order as an HTML page. doGet chooses the order from the "order" or "index" request parameter.
 * When neither is given it falls back to the index or id saved in the session, and it resolves
 * indexes against the order list built from the list filters kept in the session. On POST,
 * readPosted runs first; it may soft-delete or restore the order and redirect instead of drawing
 * the page. makeThePage then builds the page with ECS elements from the payment, template, answer
 * and product helpers, and wraps it in a form that posts back here. The session keys
 * ID_SESSION_NAME and INDEX_SESSION_NAME are shared by doGet, readPosted and the static getOrder.
 */
package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Style;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.integrations.elogi.ELogiConfiguration;
import jalnotia.message.MessageSession;
import jalnotia.message.MessageTemplate;
import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.CustomGUIControllable;
import jalnotia.sse.payment.FormCheckablePayment;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.XmlCheckablePayment;
import jalnotia.sse.payment.refund.FormRefundingPayment;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.util.SearchStringParser;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.DataSet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.util.RefNumber;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.AccessDeniedException;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.order.domain.PrinettiTemplate;
import jalnotia.workspace.order.view.LuottakuntaCheckTransactionView;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Order editor page. Displays an order with all its properties and,
 * if a customer is bound to the order, a link to the customer.
 */
public class P111 extends Adminhouse {

	/**
	 * Shared by all requests; it logs the transaction lookup steps and failures to delete or
	 * restore an order.
	 */
	private static Logger logger = Logger.getLogger(P111.class);

	/**
	 * Grey used for the navigation labels that are drawn as plain text instead of links at either
	 * end of the order list.
	 */
	private static final String DISABLED_COLOR = "#808080";

	/** Constant for order selector */
	public static final String ORDER = "order";

	/** Constant for order index selector */
	public static final String INDEX = "index";

	/** Constant for customer selector */
	public static final String CUSTOMER = "customer";

	/** Constant for action selector */
	public static final String ACTION = "todo";

	/** Constant for invoice selector */
	public static final String INVOICE_ID = "invoice_id";

	/** Constant for change page selector */
	public static final String CHANGE_PAGE = "changepage";

	/** Constant for state selector */
	public static final String STATE = "state_select";

	/** Constant for removed invoice id selector */
	public static final String TO_BE_REMOVED = "to_be_removed";

	/** Constant for restored invoice id selector */
	public static final String TO_BE_RESTORED = "to_be_restored";

	/** Constant for order cancellation action */
	public static final String ACT_CANCEL = "cancel";

	/** Constant for saving of order changes without canceling */
	public static final String ACT_SAVE = "save";

	/** Change order status -action. */
	public static final String ACT_CHANGE_STATUS = "changestatus";

	/** Remove an invoice from order -action. */
	public static final String ACT_REMOVE_INVOICE = "remove_invoice";

	/** Delete this order -action. */
	public static final String ACT_REMOVE_ORDER = "remove_order";

	/** Restore cancelled order -action. */
	public static final String ACT_RESTORE_ORDER = "restore_order";

	/** Send order confirmation -action. */
	public static final String ACT_SEND_ORDER_CONFIRMATION = "send_oc";

	/** Maximum number of answers drawn in a single column in the answer table. */
	public static final int MAX_ANSWERS_WITH_SINGLE_COLUMN = 5;

	final static String myName = "P111";
	final static int SIDE = 0;

	/** Session name for saving order id.  */
	public static final String ID_SESSION_NAME = "sse.admin.orderId";

	/** Session name for saving order index.  */
	public static final String INDEX_SESSION_NAME = "sse.admin.orderIndex";

	/**
	 * Initialize servlet.
	 *
	 * @param config servlet parameters
	 * @throws ServletException if some common servlet error occurs
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Handle <code>POST</code> request.
	 *
	 * @param req servlet request
	 * @param res servlet response
	 * @throws ServletException if some common servlet error occurs
	 * @throws IOException if input stuff fails
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// POST is routed to the same handler, and doGet checks req.getMethod() itself so that
		// posted changes are read before the page is rebuilt.
		doGet(req, res);
	}

	/**
	 * Handle <code>GET</code> request.
	 *
	 * @param req servlet request
	 * @param res servlet response
	 * @throws ServletException if some common servlet error occurs
	 * @throws IOException if input stuff fails
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		Order order;
		// -1 means no list position is known. It stays -1 unless a valid index comes from the
		// request or the session, and makeThePage uses it to decide whether to draw the
		// previous/next links and the hidden index field.
		int orderIndex = -1;
		DBModel model;

		// Stays null until an explicit id, a saved id or a list lookup supplies one; a null at the
		// end means no order is shown.
		Long orderId = null;
		DataSet orderList = null;
		ElementContainer content;

		HttpSession session = getSession(req, res, ORDER, ORDER);

		// Database, user and language come from the admin session; user and database drive the
		// customer access check, and lang selects every label on the page.
		String database = (String) session.getAttribute("sse.admin.database");
		String user = (String) session.getAttribute("sse.admin.user");
		String lang = (String) session.getAttribute("sse.admin.lang");
		// Without this right, makeThePage neither loads the bound customer nor draws the customer
		// buttons.
		boolean hasAccessToCustomers = hasAccessRight(user, database, CUSTOMER);
		// Set before the writer is obtained, so the content type applies to everything written
		// below.
		res.setContentType(getContentType());

		PrintWriter out = null;
		try {
		    // The same order session supplies the database model here and later loads the order,
		    // so readPosted and makeThePage all work on the same model.
		    OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
		    model = oSession.getDBModel();

		    // A numeric index is saved in the session, so a later visit without parameters returns
		    // to the same list position. A value that is not a number is ignored and leaves the
		    // index at -1.
		    if (req.getParameter(INDEX) != null && !req.getParameter(INDEX).equals("")) {
		        try {
		            orderIndex = Integer.parseInt(req.getParameter(INDEX));
		            session.setAttribute(INDEX_SESSION_NAME, new Integer(orderIndex));
		        } catch (NumberFormatException ex) {
		            // pass
		        }
		    }

		    // An explicit order id removes the saved index, so the fallback below then prefers the
		    // saved id. If both parameters are given, the id decides which order loads and the
		    // index only drives navigation.
		    if (req.getParameter(ORDER) != null && !req.getParameter(ORDER).equals("")) {
		        try {
		            orderId = new Long(req.getParameter(ORDER));
		            session.removeAttribute(INDEX_SESSION_NAME);
		        } catch (NumberFormatException ex) {
		            // pass
		        }
		    }

		    // Fallback order: a saved index is used before a saved id. This lets navigating
		    // through the list survive leaving the page through the menu.
		    if (orderId == null && orderIndex == -1) {
		        // Neither index nor order id was set as request parameter, ie. user got here some time using
		        // general menu navigation. Lets use value saved in session, if any.
		        Integer oiFromSession = (Integer) session.getAttribute(INDEX_SESSION_NAME);
		        if (oiFromSession != null) {
		            orderIndex = oiFromSession;
		        } else {
		            orderId = (Long) session.getAttribute(ID_SESSION_NAME);
		        }
		    }

            // The list filters are kept in the session under the "P106" key, so this page steps
            // through the same filtered and sorted list the admin last searched.
            ParameterManager orderListParameters = ParameterManager.fromSession(session, "P106", new OrderListParameterInitializer());

            // With changepage set, the list's page index is moved to the page holding this order,
            // computed by integer division by 10. For example, index 23 gives page index 2, so
            // returning to the list shows that order.
            if (req.getParameter(CHANGE_PAGE) != null && orderIndex != -1) {
                orderListParameters.setParameter("pageindex", orderIndex/10);
            }

            // Arriving with a customer parameter clears the other filters, sets only the customer
            // filter, and resets sorting to key 0, direction 1.
            if (req.getParameter(CUSTOMER) != null) {
                // redirected from customer selection page (Order_customerSelection)
                orderListParameters.setParameter("order", "");
                orderListParameters.setParameter("customer", req.getParameter(CUSTOMER));
                orderListParameters.setParameter("information", "");
                orderListParameters.setParameter("payed_with", "");
                orderListParameters.setParameter("delivery_with", "");
                orderListParameters.setParameter("total_sum", "");
                orderListParameters.setParameter("handling_status", "");
                orderListParameters.setParameter("payment_status", "");
                orderListParameters.setParameter("sortingkey", 0);
                orderListParameters.setParameter("sortingdir", 1);
            }

            // The parser gets the localized words for and, or and no, so search strings typed in
            // the admin language are understood when the list filters are applied.
            SearchStringParser ssp =
                new SearchStringParser(getLabel("and", lang), getLabel("or", lang), getLabel("no", lang));

		    // The list is fetched even when the id is already known, because makeThePage needs its
		    // size to decide whether the next and end links are active.
		    orderList = P106.getOrderList(orderListParameters, model, ssp);
		    // The index is only resolved when no id was found. It is clamped into range: with 5
		    // orders, index 9 becomes 4, and -1 (nothing known at all) becomes 0, which opens the
		    // first order.
		    if (orderId == null && orderList != null && orderList.size() > 0) {
		        if (orderIndex >= orderList.size()) {
		            orderIndex = orderList.size() - 1;
		        }
		        if (orderIndex < 0) {
		            orderIndex = 0;
		        }
		        // List entries are numeric order ids, so an index is turned into the id at that
		        // position.
		        Number nr = (Number) orderList.get(orderIndex);
		        orderId = new Long(nr.longValue());
		    }

			// The id is stored even when it is null, which replaces any stale id left in the
			// session from an earlier order.
			session.setAttribute(ID_SESSION_NAME, orderId);
			order = null;
			if (orderId != null) {
	            order = oSession.loadOrder(orderId);
	        }
			content = null;
			if (order != null) {
				boolean redirected = false;
				// Posted data is applied before the page is built, so the page shows the updated
				// answers. A false result means readPosted has already sent a redirect.
				if (req.getMethod().equals("POST")) {
				    if (!readPosted(model, req, res, order, oSession)) {
				        redirected = true;
				    }
				}
				if (!redirected) {
				    // The order list and index are passed on so the navigation links can be drawn;
				    // orderIndex may still be -1 here.
				    content = makeThePage(req, order, orderIndex,
				                          hasAccessToCustomers, orderList, oSession, model, lang);
				}
			} else {
			    // If no order could be resolved, the card frame is still drawn, but around an
			    // empty cell.
			    content =
			        new ElementContainer()
			              .addElement("&#160;");
			}

			// Styles the popup box for the template tools: it is absolutely positioned with a
			// raised z-index so it floats over the buttons when toggled visible.
			String css = "#prinettitools {z-index:1;\n" +
			             " position: absolute;\n" +
			             " margin: 5px;\n" +
			             " padding: 10px;\n" +
			             " border: 1px solid black;\n" +
			             "background-color: #dae5f3;\n" +
			             " font-weight: bold;\n" +
			             "width: 450px;}\n" +
			             "#prinettitools A {\n" +
			             "font-weight: normal;\n" +
			             " line-height:30px;\n" +
			             " padding: 5px;\n" +
			             "}";

			// Content is null only after a redirect, so nothing more may be written to the
			// response then.
			if (content != null) {
			    Body body = getBody();

			    // The head links the static scripts under the HTML root and one page-specific
			    // script produced by the JavaScript servlet; the onclick handlers built in
			    // makeThePage call functions by name and expect them to be loaded from these
			    // scripts.
			    Html html =
			    	new Html()
			    		.addElement(
					        getHead()
		             		.addElement(
                                 new Script()
                                		.setType("text/javascript")
                                	    .setLanguage("JavaScript1.2")
                                	    .setSrc(BuildConstants.getHTMLRoot() + "open.js"))
	             			.addElement(
	             				new Style()
	             					.setType("text/css")
	             					.addElement(css))
			        		.addElement(
								new Script()
									.setType("text/javascript")
									.setLanguage("JavaScript")
									.setSrc("JavaScript?script=P111"))
			        		.addElement(
								new Script()
									.setType("text/javascript")
									.setLanguage("JavaScript")
									.setSrc(BuildConstants.getHTMLRoot() +  "prinetti.js"))
			        		.addElement(
								new Script()
									.setType("text/javascript")
									.setLanguage("JavaScript")
									.setSrc(BuildConstants.getHTMLRoot() +  "P111helper.js")))
				        .addElement(
				            body.addElement(
				                 getCardTable(session, 1, 2, content, ORDER))
						);

			    // The HTML 4.0 Transitional doctype is printed first, and the timestamp is printed
			    // after the closing html tag.
			    Doctype doctype = new Doctype.Html40Transitional();
			    out = res.getWriter();
			    out.println(doctype.toString());
			    html.output(out);
			    out.println(timestamp());
			    out.flush();
			    out.close();
			}
    	} catch (Exception e) {
    	    // Every failure, including I/O errors from a redirect, is rethrown wrapped in a single
    	    // exception type.
    	    throw new WorkspaceExceptionWrapper(e);
    	}
	}

    /** Builds the order editor content. */
    private ElementContainer makeThePage(HttpServletRequest req,
                                         Order order,
                                         int orderIndex,
                                         boolean hasAccessToCustomers,
                                         DataSet orderList,
                                         OrderSession oSession,
                                         DBModel model,
                                         String lang) throws Exception {

        // Builds the page from top to bottom: payment controls, answer and product tables, the
        // status and template buttons, navigation, the info table, and finally the form with any
        // refund or check form added after it.
        ElementContainer content = new ElementContainer();
        Table buttonTable;
        Customer customer = null;
        // The customer is looked up only when the admin has customer rights and the order has a
        // customer id; a null customer later switches the buttons to create and choose instead of
        // edit and change.
        if (hasAccessToCustomers && order.getCustomerId() != null) {
            CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            customer = customerManager.getCustomerByNumber(order.getCustomerId());
        }

		PluginServiceLocator locator = PluginServiceLocator.getInstance();
		// Payment methods are resolved per database. If the method is unavailable, pMethod stays
		// null, which skips all transaction controls and leaves the payment name empty in the
		// product table.
		PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());
		Payment pMethod = null;
		try {
			pMethod = pContainer.getPaymentById(order.getPaymentMethod(), null);
		} catch (PaymentMethodNotAvailableException pe) {
			// Ignoring this
			pMethod = null;
		}

        ElementContainer sendOCElmnt = new ElementContainer();
        Form checkForm = null;
        Form refundForm = null;
        ElementContainer transactionLinks = new ElementContainer();
        String customPaymentGui = null;
        if (pMethod != null) {
            // A transaction linked directly to the order is preferred; otherwise the older lookup
            // by matching order data is tried.
            PaymentTransaction transaction = order.getPaymentTransaction();
            if (transaction == null) {
                logger.debug("No PaymentTransaction associated directly to order #" + order.getOrderNumber() + ". Possibly old order," +
                             " falling back to old way of finding the transaction.");
                transaction = findPaymentTransactionTheOldWay(order, model, transaction);
            }
            if (transaction == null) {
                logger.debug("Could not find PaymentTransaction for order #" + order.getOrderNumber());
            } else {
                logger.debug("Found PaymentTransaction #" + transaction.getId() + " for order #" + order.getOrderNumber());
                // For form-checkable methods, the hidden form "checkform" targets the named window
                // "checkwindow". The link opens that window and then submits the form. The form is
                // appended after the main form in ret, because HTML does not allow nested forms.
                if (pMethod instanceof FormCheckablePayment) {
                    checkForm = ((FormCheckablePayment) pMethod).getCheckForm(transaction,
                    		PaymentCheck.getUrl(req, pMethod.getPaymentId(), transaction.getId()))
                        .setName("checkform")
                        .setTarget("checkwindow");
                    transactionLinks.addElement(new A("javascript:openSimpleWindow('checkwindow', '', 700, 600);" +
                                                      "document.forms['checkform'].submit()", "(" + getLabel("check_payment", lang) + ")"));
                    transactionLinks.addElement(" ");
                }
                // The XML check link is offered only when the transaction's payment method string
                // is "luottokunta"; it opens the check view in a popup, keyed by the transaction
                // id.
                if (pMethod instanceof XmlCheckablePayment && transaction.getPaymentMethod().contentEquals("luottokunta")) {
                    transactionLinks.addElement(new A("javascript:openWindow('Create new template','" + "Order_luottakuntaCheckTransactionView.do" +
                    												 "?" + LuottakuntaCheckTransactionView.TRANSID + "=" + transaction.getId() +
                    												"', 600, 350);", "(" + getLabel("check_payment", lang) + ")"));
                    transactionLinks.addElement(" ");
                }
                // A refund additionally needs the "payment" access right. The refund form is a
                // separate GET form to RefundConfirm that carries the transaction id, the sum
                // typed in and the form token, and it opens in its own window.
                if (pMethod instanceof FormRefundingPayment && hasAccessRight((String) req.getSession().getAttribute("sse.admin.user"),
                										model.getDatabaseName(), "payment")) {
                	refundForm = new Form("RefundConfirm", "GET", "application/x-www-form-urlencoded")
                		.setName("refundform")
                		.setTarget("refundwindow")
                		.setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
            		refundForm.addElement(getLabel("refunding_amount", lang));
            		refundForm.addElement("&#160;").addElement("&#160;");
            		refundForm.addElement(new Input("HIDDEN", "transaction", transaction.getId().toString()));
            		refundForm.addElement(new Input("TEXT", "sum", "").setSize(10));
            		refundForm.addElement("&#160;").addElement("&#160;");
            		// The token lets RefundConfirm check the request the same way readPosted
            		// checks posts to this page.
            		refundForm.addElement(FormToken.getTokenParameterHtml(req));
            		Input in = new Input("BUTTON", "Submit", getLabel("make_refund", lang));
            		in.setOnClick("javascript:openSimpleWindow('refundwindow', ''," +
                            " 700, 600); document.forms['refundform'].submit()");
            		refundForm.addElement(in);
                	transactionLinks.addElement(" ");
                }
                if (pMethod instanceof CustomGUIControllable) {
                	// The method's own HTML is kept as a string and appended after the second
                	// button table.
                	customPaymentGui = ((CustomGUIControllable) pMethod).getGUIHTML(transaction, new LabelResource(this, lang));
                }
                // Every found transaction gets a link to its detail view, whichever capability
                // interfaces the payment method has.
                transactionLinks.addElement(new A("PaymentTransactionView?trid=" + transaction.getId(), "(" + getLabel("show_transaction", lang) + ")"));
            }
        }

        // The transaction links are passed in so they appear next to the payment method answer,
        // not in a separate block.
        Table answerTable = createAnswerTable(order, transactionLinks, model);
        ElementContainer productTableElmnt =
                createProductTable(order, lang, (pMethod != null ? pMethod.getName() : ""), model);

        ElementContainer customerElmnt = new ElementContainer();
        ElementContainer okElmnt = new ElementContainer();
        ElementContainer cancelElmnt = new ElementContainer();
        ElementContainer deleteElmnt = new ElementContainer();
        ElementContainer handlingStatusElmnt = new ElementContainer();
        ElementContainer paymentStatusElmnt = new ElementContainer();
        ElementContainer chooseCustomerElmnt = new ElementContainer();
        ElementContainer prinettiTemplatesElmnt = new ElementContainer();

        String okButtonLabel = "ok_button";
        String okButtonAction = ACT_SAVE;
        Input okButton = new Input("BUTTON", "ok_btn", getLabel(okButtonLabel, lang));
        okButton.setOnClick("okClick('" + okButtonAction + "'); return false");
        okElmnt.addElement(okButton);

        Input cancelButton = new Input("BUTTON", "cancel_btn", getLabel("cancel_button", lang));
        cancelButton.setOnClick("cancelClick(); return false;");
        cancelElmnt.addElement(cancelButton);

        Div printToolsDiv = new Div();
        printToolsDiv.setID("printtools");
        printToolsDiv.setStyle("visibility: hidden");

        Div prinettiToolsDiv = new Div();
        prinettiToolsDiv.setID("prinettitools");
        prinettiToolsDiv.setStyle("visibility: hidden");

        // A cancelled order gets a restore button instead of delete; both trigger actions that
        // readPosted handles and then redirect to the order list.
        if (order.isCancelled()) {
            Input restoreButton = new Input("BUTTON", "restore_btn", getLabel("restore_order", lang));
            restoreButton.setOnClick("restoreOrder(); return false;");
            deleteElmnt.addElement(restoreButton);
        } else {
            Input deleteButton = new Input("BUTTON", "delete_btn", getLabel("delete_order", lang));
            deleteButton.setOnClick("removeOrder(); return false;");
            deleteElmnt.addElement(deleteButton);
        }

        // The messages button only toggles the hidden printtools div, which is filled with the
        // message template links below.
        Input sendOCButton = new Input("BUTTON", "send_oc_btn", getLabel("messages", lang));
        Input prinettiTemplatesButton = new Input("BUTTON", "prinetti_templates_btn", getLabel("prinetti", lang));
        prinettiTemplatesButton.setOnClick("toggle('prinettitools')");
        prinettiTemplatesElmnt.addElement(prinettiTemplatesButton);

        sendOCButton.setOnClick("toggle('printtools')");
        sendOCElmnt.addElement(sendOCButton);

		OrderManager manager = ManagerFactoryLocator.getManagerFactory(req).getOrderManager();
		SystemManager systemManager = ManagerFactoryLocator.getManagerFactory(req).getSystemManager();
		int n = 0;
		// With no templates, the tools box offers only a message and a button that opens the
		// template creation popup.
		if (manager.loadAllPrinettiTemplates().isEmpty()) {
		    Input newPrinettiTemplateButton = new Input("BUTTON", "new_template_btn", getLabel("prinetti_template_create", lang));
            newPrinettiTemplateButton.setOnClick("javascript:openWindow('Create new template'," +
                    "'" + "Order_prinettiTemplate.do" +
                    "?actionName=create&selectedTab=parcelDiv&justLoaded=true', 670, 500);");
		    prinettiToolsDiv.addElement(
		        getLabel("prinetti_no_templates", lang))
		        .addElement(new HR())
		        .addElement(newPrinettiTemplateButton);
		} else {
		    String printLabel = "prinetti_print";
		    String printLabel2 = "prinetti_modify_before_printing";
		    Option option = systemManager.getOption("prinetti_test_indicator");
		    // Option value "1" switches both link labels to their test-printing variants; any
		    // other value keeps the normal labels.
		    if (option.getValue().equals("1")) {
                printLabel = "prinetti_print_testing";
                printLabel2= "prinetti_modify_before_test_printing";
		    }
		    // Each template gives a numbered line with a print link and a modify-before-printing
		    // link, both titled with the template comment. Only the print link carries the session
		    // form token.
		    for (PrinettiTemplate prinettiTemplate : manager.loadAllPrinettiTemplates()) {
		        A link;
		        A link2;
		        n++;
		        link = new A("javascript:toggle('prinettitools'); openPopUpWindow('"
		                + getLabel(printLabel, lang) + "','" + "Order_printPrinetti.do" +
		                "?" +
		                "&actionName=" + "print" +
		                "&templateId=" + prinettiTemplate.getId() +
		                "&orderId=" + order.getOrderNumber() +
		                "&selectedTab=parcelDiv&clientExecuted=false" +
		                "&" + FormToken.tokenRequestParameterName() + "=" + FormToken.getTokenFromSession(req) +
		                "')");
		        // The comment is entity-escaped and a null becomes empty text, so the title
		        // attribute is never null.
		        link.setTitle(TextUtils.getNullAsEmpty(Utils.htmlentities(prinettiTemplate.getValues("comment"))));
                link2 = new A("javascript:toggle('prinettitools'); openPopUpWindow('"
                        + getLabel(printLabel, lang) + "','" + "Order_prinettiTemplate.do" +
                        "?" +
                        "&actionName=" + "modifyBeforePrinting" +
                        "&templateId=" + prinettiTemplate.getId() +
                        "&orderId=" + order.getOrderNumber() +
                        "&selectedTab=parcelDiv&clientExecuted=false" +
                        "')");
                link2.setTitle(TextUtils.getNullAsEmpty(Utils.htmlentities(prinettiTemplate.getValues("comment"))));
		        prinettiToolsDiv.addElement(n + ".")
		            .addElement(link.addElement(getLabel(printLabel, lang)))
		            .addElement(link2.addElement(getLabel(printLabel2, lang)))
		            .addElement(Utils.htmlentities(prinettiTemplate.getName()))
		            .addElement(new BR());
		    }
		}

        MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
		List messageTemplates = messageSession.loadMessageTemplates();

		// Message templates are numbered from 1. Each gets print-text, print-HTML, send-mail and
		// custom-mail links; the first three pass the order id, the template id and the session
		// form token to the page script.
		int i = 1;
		Iterator iter = messageTemplates.iterator();
		while (iter.hasNext()) {
			MessageTemplate mt = (MessageTemplate) iter.next();
			printToolsDiv.addElement(i + ". ");
			printToolsDiv.addElement(new A("javascript:printText("+order.getId()+","+mt.getId()+",'"+FormToken.getTokenFromSession(req)+"')")
					.addElement("" + getLabel("print_text", lang)));
			printToolsDiv.addElement(" ");
			printToolsDiv.addElement(new A("javascript:printHtml("+order.getId()+","+mt.getId()+",'"+FormToken.getTokenFromSession(req)+"')")
					.addElement("" + getLabel("print_html", lang)));
			printToolsDiv.addElement(" ");
			printToolsDiv.addElement(new A("javascript:sendMail("+order.getId()+","+mt.getId()+",'"+FormToken.getTokenFromSession(req)+"')")
					.addElement("" + getLabel("send_mail", lang)));
			printToolsDiv.addElement(" ");
			printToolsDiv.addElement(new A("javascript:openEditWindow("+order.getId()+","+mt.getId()+")")
					.addElement("" + getLabel("send_custom_mail", lang)));
			printToolsDiv.addElement(" ");
			printToolsDiv.addElement(Utils.htmlentities(mt.getName()));
			printToolsDiv.addElement(new BR());
			i++;
		}

        // A missing status shows as "--". The button opens StatusSelector in a popup, with type 0
        // for handling status and type 1 for payment status.
        String handlingStatus = (order.getHandlingStatus() != null ? order.getHandlingStatus().getName() : "--");

        Input handlingStatusButton = new Input("BUTTON", "h_status_btn",
                getLabel("handling_status", lang) + ": " + Utils.htmlentities(handlingStatus));
        handlingStatusButton.setOnClick(
                "openSimpleWindow('change_status', 'StatusSelector?type=0&order="+order.getId().toString()+"',"+
                        "400,320)");

        handlingStatusElmnt.addElement(handlingStatusButton);

        String paymentStatus = (order.getPaymentStatus() != null ? order.getPaymentStatus().getName() : "--");

        Input paymentStatusButton = new Input("BUTTON", "p_status_btn",
                getLabel("payment_status", lang) + ": " + Utils.htmlentities(paymentStatus));
        paymentStatusButton.setOnClick(
                "openSimpleWindow('change_status', 'StatusSelector?type=1&order="+order.getId().toString()+"',"+
                        "400,320)");

        paymentStatusElmnt.addElement(paymentStatusButton);

        if (hasAccessToCustomers) {

            String buttonLink, buttonText;
            if (customer != null) {
                // The customer editor link targets _top, so it replaces the whole admin frame set
                // instead of loading inside this frame.
                customerElmnt.addElement(new A(AdminRoot+"Index/"+"crm"+"/Customer_editor.do?id="+customer.getId(),
                        getLabel("customer", lang) + " # " + Utils.htmlentities(customer.getNumber())).setTarget("_top"));
            } else {
                Input button = new Input("BUTTON", "new_cust_btn", getLabel("create_new_customer", lang));
                button.setOnClick(
                        "window.top.location='" + AdminRoot+"Index/"+"crm"+"/" + "Customer_new.do" +
                        "?orderId="+order.getId().toString() + "'");
                customerElmnt.addElement(button);
            }

            buttonLink = null;
            buttonText = null;
            if (customer != null) {
                buttonText = getLabel("change_customer", lang);
                // The selected customer number is escaped for JavaScript, because the URL ends up
                // inside a single-quoted string in the onclick handler.
                buttonLink = Adminhouse.AdminRoot + "Order_customerSelection.do" +
                        "?" + ORDER + "=" + order.getId().toString()
                        + "&selected" + "=" + Utils.escapeJavaScriptString(customer.getNumber());
            } else {
                buttonText = getLabel("choose_customer", lang);
                buttonLink = Adminhouse.AdminRoot + "Order_customerSelection.do" +
                        "?" + ORDER + "=" + order.getId().toString();
            }
            Input matchButton = new Input("BUTTON","mtchbttn", buttonText);
            // location.replace is used, so the selection page replaces this page in the browser
            // history.
            matchButton.setOnClick("window.location.replace('" + buttonLink + "')");
            chooseCustomerElmnt.addElement(matchButton);

        } else {
            customerElmnt.addElement("&#160;");
            chooseCustomerElmnt.addElement("&#160;");
        }

        TD previousNext = new TD();
        // For example, with 5 orders: at index 0, beginning and previous are grey text; at index
        // 4, next and end are grey; in between, all four are links that carry changepage and the
        // target index.
        if (orderIndex != -1) {
            /*
             * Links add changepage parameter so that the order list starts
             * from the order opened here when returning back to it. The index
             * parameter also updates the index session attribute.
             */

            ConcreteElement firstOrder = null, previousOrder = null, nextOrder = null, lastOrder = null;
            Element toBeginningLink, previousLink;
            if (orderIndex > 0) {
                toBeginningLink =
                    new A(Adminhouse.AdminRoot+"P111?"+CHANGE_PAGE+"=y&"+INDEX+"=0",
                          getLabel("to_beginning", lang));
                previousLink =
                    new A(Adminhouse.AdminRoot+"P111?"+CHANGE_PAGE+"=y&"+INDEX+"="+(orderIndex-1),
                          getLabel("previous", lang));
            } else {
                toBeginningLink =
                    new Font().setColor(DISABLED_COLOR).addElement(getLabel("to_beginning", lang));
                previousLink =
                    new Font().setColor(DISABLED_COLOR).addElement(getLabel("previous", lang));
            }
            Element nextLink, toEndLink;
            if (orderList != null && orderIndex >= orderList.size()-1) {
                nextLink =
                    new Font().setColor(DISABLED_COLOR).addElement(getLabel("next", lang));
                toEndLink =
                    new Font().setColor(DISABLED_COLOR).addElement(getLabel("to_end", lang));
            } else {
                nextLink =
                    new A(Adminhouse.AdminRoot+"P111?"+CHANGE_PAGE+"=y&"+INDEX+"="+(orderIndex+1), getLabel("next", lang));
                toEndLink =
                     new A(Adminhouse.AdminRoot+"P111?"+CHANGE_PAGE+"=y&"+INDEX+"="+(orderList != null ? orderList.size()-1 : 10000),
                         getLabel("to_end", lang));
            }
            previousNext
                .setVAlign("top")
                .setAlign("right")
                .addElement(toBeginningLink)
                .addElement(" - ")
                .addElement(previousLink)
                .addElement(" - ")
                .addElement(nextLink)
                .addElement(" - ")
                .addElement(toEndLink);
        } else {
            previousNext.addElement("&#160;");
        }

        String cancelled = "";
        if (order.isCancelled()) {
            cancelled = "(" + getLabel("cancelled", lang) + ")";
        }
        // The title shows the order number and, for a cancelled order, the localized cancelled
        // marker in parentheses.
        String titleText = getLabel("order", lang) + " # " + order.getOrderNumber().toString() + " " + cancelled;
        TD titleCell = new TD().addElement(new H2(titleText));

        TD td1 = new TD();
        TD td2 = new TD();
        TD td3 = new TD();
        TableTool tt = new TableTool();
        tt.setZebra(true);
        Table infoTable =
            new Table()
                .setCellSpacing(3)
                .setCellPadding(1)
                .setBorder(0)
                .setWidth("25%")
                .setBgColor("FFFFFF")
                .addElement(
                     new TR()
                        .addElement(td1))
                .addElement(
                      new TR()
                        .addElement(td2))
                .addElement(
                      new TR()
                         .addElement(td3));

        // The language code is used as both language and country, so "fi" gives the fi_FI locale;
        // dates are medium length and times short.
        Locale locale = new Locale(lang, lang.toUpperCase());
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        if (order.getCreationTime() != null) {
            td1.addElement(new B().addElement(getLabel("created", lang) + ": ") +
                           dateFormat.format(order.getCreationTime()));
        }
        Date lastPaymentStatusTime = null;
        Date lastHandlingStatusTime = null;
        // Every history item is scanned, and a later item of the same type overwrites an earlier
        // one. The time shown is therefore that of the last handling and last payment entries in
        // the iteration order.
        for (Iterator i2 = order.getStatusHistory().iterator(); i2.hasNext();) {
            OrderHistoryItem item = (OrderHistoryItem) i2.next();
            if (item.getStatus() != null) {
                OrderStatus status = item.getStatus();
                // type 0 is handling status, type 1 payment status
                if (status.getType() == OrderStatus.TYPE_HANDLING) {
                    lastHandlingStatusTime = item.getTime();
                } else if (status.getType() == OrderStatus.TYPE_PAYMENT) {
                    lastPaymentStatusTime = item.getTime();
                }
            }
        }
        // The status name is shown even when no history time was found; without a status the cell
        // shows "--".
        if (order.getHandlingStatus() != null) {
            td2.addElement(new B().addElement(Utils.htmlentities(order.getHandlingStatus().getName()) + ": "));
            if (lastHandlingStatusTime != null) {
                td2.addElement(dateFormat.format(lastHandlingStatusTime));
            }
        } else {
            td2.addElement("  --");
        }
        if (order.getPaymentStatus() != null) {
            td3.addElement(new B().addElement(Utils.htmlentities(order.getPaymentStatus().getName()) + ": "));
            if (lastPaymentStatusTime != null) {
                td3.addElement(dateFormat.format(lastPaymentStatusTime));
            }
        } else {
            td3.addElement("  --");
        }

        TR headerRow =
            new TR()
                .addElement(titleCell)
                .addElement(previousNext);

        Table headerTable =
            new Table()
                .setBorder(0)
                .setCellSpacing(5)
                .setWidth("100%")
                .addElement(headerRow);

        // Option value "1" adds the template tools button to the second button row; otherwise that
        // row has one cell fewer.
        Option option = systemManager.getOption("prinetti_activated");
        buttonTable =
            new Table()
                .setBorder(0)
                .setCellSpacing(5)
                .setWidth("100%")
                    .addElement(
                         new TR()
                            .addElement(new TD().addElement(customerElmnt))
                            .addElement(new TD().addElement(chooseCustomerElmnt))
                            .addElement(new TD().addElement(deleteElmnt))
                            .addElement(
                                new TD()
                                    .setWidth("100%")
                                    .setAlign("right")
                                    .addElement(okElmnt)
                                    .addElement("&#160;")
                                    .addElement(cancelElmnt)
                                    .addElement("&#160;")));
        if (option.getValue().equals("1")) {
            buttonTable.addElement(
                new TR()
                    .addElement(new TD().addElement(sendOCElmnt))
                    .addElement(new TD().addElement(prinettiTemplatesElmnt))
                    .addElement(new TD().addElement(handlingStatusElmnt))
                    .addElement(new TD().addElement(paymentStatusElmnt))
                    .addElement(new TD().addElement("&#160;")));
        } else {
            buttonTable.addElement(
                    new TR()
                        .addElement(new TD().addElement(sendOCElmnt))
                        .addElement(new TD().addElement(handlingStatusElmnt))
                        .addElement(new TD().addElement(paymentStatusElmnt))
                        .addElement(new TD().addElement("&#160;")));
        }
        buttonTable.addElement(
        		new TR()
        			.addElement(new TD().addElement(printToolsDiv))
        			.addElement(new TD().addElement(prinettiToolsDiv))
					.addElement(new TD().addElement("&#160;"))
					.addElement(new TD().addElement("&#160;"))
					.addElement(new TD().addElement("&#160;")));
        // The button table is rendered once to a string, so the same markup can be placed both
        // above and below the order content.
        String buttonTableHTML = buttonTable.toString();

        content
    		.addElement(headerTable)
    		.addElement(infoTable)
    		.addElement(buttonTableHTML)
    		.addElement(new HR())
    		.addElement(printToolsDiv)
    		.addElement(answerTable)
    		.addElement(productTableElmnt)
    		.addElement(new HR())
    		.addElement(buttonTableHTML);

        // The payment method's custom HTML is added last, after the lower button table.
        if (customPaymentGui != null) {
        	content.addElement(customPaymentGui);
        }

        Form form =
            new Form("P111", "POST", "application/x-www-form-urlencoded")
                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                .setName("order_form")
                .addElement(new Input("HIDDEN", "statusID", ""))
                .addElement(new Input("HIDDEN", ORDER, order.getId().toString()))
                .addElement(new Input("HIDDEN", ACTION, ""))
                .addElement(new Input("HIDDEN", TO_BE_REMOVED, ""))
                .addElement(new Input("HIDDEN", INVOICE_ID, ""))
                .addElement(FormToken.getTokenParameterHtml(req))
                .addElement(content);

        // The index is posted alongside the order id, so doGet saves it again after the order
        // parameter has removed it, and navigation keeps working after a save.
        if (orderIndex != -1) {
            form.addElement(new Input("HIDDEN", INDEX, orderIndex));
        }

        // ret holds the main form first and then any refund and check forms as siblings, keeping
        // them outside the main form.
        ElementContainer ret = new ElementContainer().addElement(form);

        Table refundFormTable =
            new Table()
                .setBorder(0)
                .setCellSpacing(5)
                .setWidth("100%")
                .addElement(
                     new TR()
                    		.addElement(new TD().addElement(refundForm)));

        ret.addElement(new BR());
        if (refundForm != null) {
        	ret.addElement(refundFormTable);
        }
		if (checkForm != null) {
			ret.addElement(checkForm);
		}

        return ret;
    }

	/**
	 * Finds the PaymentTransaction of an order that has none associated directly.
	 * If several transactions match, none is returned.
	 */
	private PaymentTransaction findPaymentTransactionTheOldWay(Order order, DBModel model, PaymentTransaction transaction) {
		PaymentSession paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
		// Candidates are matched by the "WORKSPACE" key, the order number, the reference number
		// and the order total.
		List transactions = paySession.findTransactionsForOrder("WORKSPACE", order.getOrderNumber().toString(), order.getReferenceNumber(), order.getTotal());
		logger.debug("Found " + transactions.size() + " matching transactions.");
		// With zero matches, or with more than one, the transaction passed in (null from
		// makeThePage) is returned unchanged; only a single match replaces it.
		if (transactions.size() > 0) {
		    if (transactions.size() > 1) {
		        logger.warn("Multiple identical PaymentTransactions for order #" + order.getOrderNumber().toString() + " in organization " + model.getDatabaseName() + "." +
		        		" Not displaying either for safety reasons.");
		    } else {
		        transaction = (PaymentTransaction) transactions.get(0);
		    }
		}
		return transaction;
	}

    /**
     * Applies a posted form to the loaded order. It returns false only after a successful delete
     * or restore has redirected to the list, which tells doGet not to draw the page.
     */
    private boolean readPosted(DBModel model,
                               HttpServletRequest req,
                               HttpServletResponse res,
                               Order order,
                               OrderSession oSession) throws AccessDeniedException {

        String action = "";

        // Every post is token-checked, since even a post without an action copies the answers.
        FormToken.controlForm(req, res);
        if (req.getParameter(ACTION) != null) {
            action = req.getParameter(ACTION);
        }

        // Cancel leaves the answers untouched; any other action, including none, save and delete,
        // first copies the posted values into the order's answers.
        if (action.equals(ACT_CANCEL)) {
            // nothing
        } else {
            for (OrderAnswer answer : order) {
                // Payment and delivery method answers are skipped because addAnswerToRow shows
                // them as text, not as inputs; their parameters are never posted and would
                // otherwise overwrite the answers.
                if (!answer.getQuestion().getName().equals("payment_method") &&
                    !answer.getQuestion().getName().equals("delivery_method")) {
                    QuestionVersion version = answer.getVersion();
                    // Each answer reads every value posted under its question's input name and
                    // formats it through its question version.
                    answer.setValue(
                        version.format(req.getParameterValues(version.getQuestion().getInputName()), null));
               }
            }
        }

        if (action.equals(ACT_REMOVE_ORDER)) {
            try {
                // After a soft delete, both saved session keys are cleared so the editor does not
                // reopen the deleted order, and the browser is sent back to the list.
                oSession.softDelete(order);
                // Forget the current order and go back to the order list
                HttpSession session = req.getSession(false);
                session.removeAttribute(INDEX_SESSION_NAME);
                session.removeAttribute(ID_SESSION_NAME);
                res.sendRedirect(AdminRoot+"P106");
                return false;
            } catch (Exception e) {
                // A failed delete is only logged; the method then falls through and the page is
                // shown again.
                logger.error("While deleting order", e);
            }
        }

        if (action.equals(ACT_RESTORE_ORDER)) {
            try {
                oSession.uncancelOrder(order);
                // Forget the current order and go back to the order list
                HttpSession session = req.getSession(false);
                session.removeAttribute(INDEX_SESSION_NAME);
                session.removeAttribute(ID_SESSION_NAME);
                res.sendRedirect(AdminRoot+"P106");
                return false;
            } catch (Exception e) {
                logger.error("While restoring order", e);
                // A failed restore likewise redraws the editor instead of redirecting.
                return true; // Failed to restore, don't jump anywhere
            }
        }
        return true;
    }

    /** Returns an order object according to given parameters. */
    public static Order getOrder(ParameterManager parameters,
                                 HttpSession session,
                                 DBModel model,
                                 OrderSession oSession,
                                 SearchStringParser ssp) throws Exception {

        // Static resolver for callers that use a ParameterManager: an explicit order parameter
        // wins, then the id saved in the session, then the saved index (default 0) into the
        // session's order list.
        if (!parameters.wasGiven(ORDER)) {
            /*
             * Order was not set in request parameter. Use last index
             * or order set in session.
             */

            Long orderIdFromSession = (Long) session.getAttribute(ID_SESSION_NAME);
            if (orderIdFromSession != null) {
                parameters.setParameter(ORDER, orderIdFromSession.longValue());
            } else {
                int orderIndex = 0;
                Integer orderIndexFromSession = (Integer) session.getAttribute(INDEX_SESSION_NAME);
                if (orderIndexFromSession == null) {
                    orderIndex = 0;
                } else {
                    orderIndex = orderIndexFromSession;
                }
                ParameterManager orderListParameters = ParameterManager.fromSession(session, "P106", new OrderListParameterInitializer());
                DataSet orderList = P106.getOrderList(orderListParameters, model, ssp);
                // An empty list gives null instead of an order; with 3 orders, a saved index of 7
                // becomes 2. The resolved index is written back to the session.
                if (orderList.size() == 0) {
                    return null;
                }
                if (orderIndex >= orderList.size()) {
                    orderIndex = orderList.size()-1;
                }
                parameters.setParameter(ORDER, ((Number) orderList.get(orderIndex)).longValue());
                session.setAttribute(INDEX_SESSION_NAME, new Integer(orderIndex));
            }
        }
        // Whatever branch ran, the order parameter now holds an id, and the order is loaded from
        // it.
        return oSession.loadOrder(new Long(parameters.getLong(ORDER)));
    }

	/**
	 * Builds the product table: one row per basket, then a delivery row and a payment row, then a
	 * totals table. Every row has the same seven cells as the header.
	 */
	private ElementContainer createProductTable(Order order, String lang, String paymentMethodName, DBModel model) throws Exception {
        TableTool tt = new TableTool();
        tt.setZebra(true);
        // All amounts use the order's own currency format in its admin-side variant.
        CurrencyFormat cf = order.getCurrencyFormat();

        String productHeaders[] = {
        						getLabel("product_number", lang),
        						getLabel("product_name", lang),
        						getLabel("product_quantity", lang),
        						getLabel("product_price", lang),
        						getLabel("product_total", lang),
        						getLabel("product_vat", lang),
        						getLabel("total_plus_vat", lang)
        };

        Table innerProductTable =
            tt.getInnerTable()
                .setWidth("100%")
                .addElement(tt.getHeaderRow(getLabel("products_in_order", lang), productHeaders.length))
                .addElement(tt.getSecondHeaderRow(productHeaders));

        // recalculate totals before displaying them
        order.calculateTotalCost();

        for (Iterator it = order.getBaskets().iterator(); it.hasNext();) {
            Basket basket = (Basket) it.next();
            // The product name is escaped before the <BR> is appended, so the line break stays
            // markup while the text is shown literally.
            String nameAndOptions = Utils.htmlentities(basket.getProductName());

            List<String> options = basket.getOptions();
            // For example, options ["red","XL"] are shown as "(red/XL)" on a second line under the
            // name; an empty joined string adds nothing.
            if (options != null && options.size() > 0) {
                String optString = Utils.join(options.toArray(new String[options.size()]), "/");
                if (optString != null && !optString.equals("")) {
                    nameAndOptions += "<BR>(" + Utils.htmlentities(optString) + ")";
                }
            }

            innerProductTable.addElement(
                tt.getRow()
                    .addElement(new TD().addElement(Utils.htmlentities(basket.getItemCode())))
                    .addElement(new TD().addElement(nameAndOptions))
                    .addElement(new TD().addElement("" + basket.getQuantity()))
                    .addElement(new TD().addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN,basket.getPriceWithoutVat())))
                    .addElement(new TD().addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, basket.getTotalWithoutVat())))
                    .addElement(new TD().addElement(String.valueOf(cf.formatNumber(CurrencyFormat.CURRENCY_PRIMARY, basket.getVat(), true))).addElement("&#160;").addElement("%"))
                    .addElement(new TD().addElement(cf.format(CurrencyFormat.SIDE_ADMIN, basket.getTotal()))));
        }
        // Delivery and payment are listed as quantity 1, so their unit price and their row total
        // are the same amount without VAT.
        innerProductTable.addElement(tt.getRow()
                .addElement(new TD().addElement("&#160;"))
                .addElement(new TD().addElement(getLabel("delivery", lang) + ": " + Utils.htmlentities(order.getDeliveryMethod())))
                .addElement(new TD().addElement("1"))
                .addElement(new TD().addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getDeliveryCostWithoutVat())))
                .addElement(new TD().addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getDeliveryCostWithoutVat())))
                .addElement(new TD().addElement(String.valueOf(order.getDeliveryVat()) + " %"))
                .addElement(new TD().addElement(cf.format(CurrencyFormat.SIDE_ADMIN, order.getDeliveryCost()))));
        innerProductTable.addElement(tt.getRow()
                .addElement(new TD().addElement("&#160;"))
                .addElement(new TD().addElement(getLabel("payment", lang) + ": " + Utils.htmlentities(paymentMethodName)))
                .addElement(new TD().addElement("1"))
                .addElement(new TD().addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getPaymentCostWithoutVat())))
                .addElement(new TD().addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getPaymentCostWithoutVat())))
                .addElement(new TD().addElement(String.valueOf(order.getPaymentVat()) + " %"))
                .addElement(new TD().addElement(cf.format(CurrencyFormat.SIDE_ADMIN, order.getPaymentCost()))));

        TD eLogiTitleCell;
        TD eLogiLinkCell;
        // When ELogi is configured, the second totals row gets a tracking link that opens in a new
        // window, built from the lower-cased language and the order's follow-up code.
        if (new ELogiConfiguration(model).getInUse()) {
            eLogiTitleCell =
                new TD()
                    .setAlign("right")
                    .addElement(new B(getLabel("follow_up", lang)));
            eLogiLinkCell =
                new TD()
                    .addElement("&#160;")
                    .addElement(new A("http://www.verkkoposti.com/e2/TrackinternetServlet?lang=" +
                                       lang.toLowerCase() + "&LOTUS_hae=Hae&LOTUS_trackId=" + order.getFollowUp())
                                        .setTarget("_blank")
                                        .addElement(new B(order.getFollowUp())));
        } else {
            eLogiTitleCell =
                new TD()
                    .addElement("&#160;");
            eLogiLinkCell =
                new TD()
                    .addElement("&#160;");
        }
        // The totals table's first row shows the follow-up code (or a placeholder text), the
        // reference number formatted by RefNumber, and the total without VAT. The second row shows
        // the tracking cells and the total VAT.
        Table totalTable =
            new Table()
                .setBorder(0)
                .setWidth("100%")
                .addElement(
                    new TR()
                        .addElement(new TD()
                                        .setAlign("left")
                                        .addElement(new B(getLabel("follow_up", lang)))
                                        .addElement("&#160;  ")
                                        .addElement(
                                            order.getFollowUp() != null ? order.getFollowUp() : "no tracking code yet"
                                        )
                        )
                        .addElement(new TD()
                                        .setAlign("middle")
                                        .addElement(new B(getLabel("reference_number", lang)))
                                        .addElement("&#160;  ")
                                        .addElement(order.getReferenceNumber() != null ? new RefNumber(order.getReferenceNumber(), true).toString() : ""))

                        .addElement(new TD())
                        .addElement(
                            new TD()
                                .setAlign("right")
                                .addElement(new B(getLabel("totals", lang))))
                        .addElement(new TD()
                                        .addElement("&#160;  ")
                                        .addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getTotalCostWithoutVat()))))
                .addElement(
                    new TR()
                        .addElement(eLogiTitleCell)
                        .addElement(eLogiLinkCell)
                        .addElement(new TD())
                        .addElement(new TD()
                                        .setAlign("right")
                                        .addElement(new B(getLabel("product_vat_amount", lang))))
                        .addElement(new TD()
                                        .addElement("&#160;")
                                        .addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getTotalVat()))));
        // The grand total spans three columns and is shown in bold under the other totals.
        totalTable.addElement(
            new TR()
                .addElement(
                    new TD())
                .addElement(
                    new TD()
                        .setColSpan(3)
                        .setAlign("right")
                        .addElement(new B(getLabel("total_sum", lang))))
                .addElement(
                    new TD()
                        .addElement("&#160;")
                        .addElement(new B(cf.format(CurrencyFormat.SIDE_ADMIN, order.getTotal())))));

        // The interest row is added only for a positive interest cost.
        if (order.getInterestCost() > 0D) {
            totalTable.addElement(
                new TR()
                    .addElement(
                        new TD()
                            .setAlign("right")
                            .addElement(new B(getLabel("cumulated_interest", lang))))
                    .addElement(
                        new TD()
                            .addElement("&#160;")
                            .addElement(cf.format(CurrencyFormat.SIDE_ADMIN, order.getInterestCost()))));
        }

        return
            new ElementContainer()
                .addElement(tt.getOuterTable(innerProductTable).setWidth("100%"))
                .addElement(new P().setAlign("right").addElement(totalTable));
	}

	/**
	 * Lays the order's answers out in one or two columns of label and value cells, using
	 * addAnswerToRow for each answer.
	 */
	private Table createAnswerTable(Order order, ElementContainer transactionLinks, DBModel model) throws Exception {

		PluginServiceLocator locator = PluginServiceLocator.getInstance();
		PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());

        Table answerTable = new Table()
                .setWidth("100%")
                .setBorder(0)
                .setCellPadding(0)
                .setCellSpacing(5);
        boolean twoColumns;

        // The order iterates over its answers; they are copied into a list so they can be reached
        // by index for the two-column layout.
        List<OrderAnswer> answers = new LinkedList<OrderAnswer>();
        for (OrderAnswer answer : order) {
        	answers.add(answer);
        }

        // Split the answers into two columns when there are more than
        // MAX_ANSWERS_WITH_SINGLE_COLUMN of them.
        int rows = answers.size();
        twoColumns = false;
        if (answers.size() > MAX_ANSWERS_WITH_SINGLE_COLUMN) {
            // For example, 4 answers give 4 single-column rows. 8 answers give 5 rows, with
            // answers 5 to 7 in the second column and blank cells in rows 3 and 4. 13 answers give
            // ceil(6.5) = 7 rows.
            rows = answers.size() > 2*MAX_ANSWERS_WITH_SINGLE_COLUMN ? (int) Math.ceil(answers.size() / 2.0) : MAX_ANSWERS_WITH_SINGLE_COLUMN;
            twoColumns = true;
        }

        for (int i = 0; i < rows; i++) {
            TR row = new TR().setVAlign("top");
            addAnswerToRow(row, answers.get(i), order, model, pContainer, transactionLinks);
            if (twoColumns) {
                // The second column takes the answer rows positions further down; past the end, a
                // blank cell spanning two columns keeps the row's width.
                if (rows + i < answers.size()) {
                    addAnswerToRow(row, answers.get(rows + i), order, model, pContainer, transactionLinks);
                } else {
                    row.addElement(new TD().setColSpan(2).addElement("&#160;"));
                }
            }
            answerTable.addElement(row);
        }
        return answerTable;
	}

	/**
	 * Adds two cells to the row: the input's label, right-aligned and bold, and the answer value.
	 * Payment and delivery answers are shown as text, and all others through the input's own
	 * rendering.
	 */
	private void addAnswerToRow(TR row, OrderAnswer answer, Order order, DBModel model,
			PaymentContainer pContainer, ElementContainer transactionLinks) throws Exception {
		TD answerCell = new TD();
		QuestionVersion version = answer.getVersion();
		// The input is created for every answer, because its label is needed even when the value
		// cell shows payment or delivery text.
		jalnotia.workspace.question.domain.input.Input input = version.createInput(answer.getValue(), null);
		if (answer.getQuestion().getName().equals("payment_method")) {
			try {
				// If the payment method cannot be resolved, the stored method id is shown instead
				// of its name.
				answerCell.addElement(Utils.htmlentities(pContainer.getPaymentById(order.getPaymentMethod(), null).getName()));
			} catch (PaymentMethodNotAvailableException e) {
				answerCell.addElement(Utils.htmlentities(order.getPaymentMethod()));
			}
			// makeThePage always passes a container, even an empty one, so the links follow the
			// payment method name whenever a transaction was found.
			if (transactionLinks != null) {
			    answerCell.addElement("&#160;").addElement(transactionLinks);
			}
		} else if (answer.getQuestion().getName().equals("delivery_method")) {
			answerCell.addElement(Utils.htmlentities(order.getDeliveryMethod()));
		} else {
			answerCell.addElement(input.render());
		}
		row
		    .addElement(
				new TD()
				    .setVAlign("top")
					.setAlign("right")
					.addElement("&#160;")
					.addElement(new B(input.renderLabel())))
		    .addElement(
		    	new TD()
		    	    .setVAlign("top")
		    		.addElement("&#160;")
		    		.addElement(answerCell));
	}

    public void destroy() {
        super.destroy();
    }

}
