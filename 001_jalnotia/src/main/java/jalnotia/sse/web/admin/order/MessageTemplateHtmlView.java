/*
 * Renders a stored message template against either an order or a customer, then prints it as HTML,
 * prints it as preformatted text, or sends it as email. doGet reads the session user and picks a
 * target. A non-zero order id loads the order; otherwise a customer is looked up by number. It
 * then loads the template and hands everything to one of three private methods, chosen by the
 * action parameter. The print methods fill template tags from the order or, failing that, from the
 * customer, and add a script that opens the print dialog. Work done on an order also adds an entry
 * to that order's history.
 */
package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;

import javax.mail.internet.AddressException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.message.AddressValidationResult;
import jalnotia.message.MessageSender;
import jalnotia.message.MessageTemplate;
import jalnotia.orders.Order;
import jalnotia.sse.Adminhouse;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.customer.view.CustomerValueSource;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Is itself the ParameterInitializer passed to the ParameterManager built in doGet.
 */
public class MessageTemplateHtmlView extends Adminhouse implements
		ParameterInitializer {

	private static final Logger logger = Logger
			.getLogger(MessageTemplateHtmlView.class);

	/**
	 * The template id is read on every request. The order id decides between order and customer,
	 * and the customer number is used only when the order id is 0.
	 */
	public static final String ACTION = "action", // string
			ORDER_ID = "order", // long
			CUSTOMER_ID = "customer", // string
			TEMPLATE_ID = "template"; // long

	/**
	 * The action parameter is matched against these with equals. Any other value writes no body,
	 * only the content type.
	 */
	public static final String ACTION_PRINT_HTML = "printhtml", ACTION_PRINT_TEXT = "printtext", ACTION_SENDMAIL = "sendmail";

	public void initParameters(ParameterManager pm) {
		pm.addParameter(ACTION, 0, ACTION_PRINT_HTML);
		pm.addParameter(ORDER_ID, 4);
		pm.addParameter(CUSTOMER_ID, 0);
		pm.addParameter(TEMPLATE_ID, 4);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		HttpSession session = getSession(req, res, null, "order");

		FormToken.controlForm(req, res);

		// The session user id is resolved through UserManager into a label of the form "name
		// (id)". For example, name Ann with id ann1 gives "Ann (ann1)", which the chosen action
		// writes into the order history.
		String user = (String) session.getAttribute("sse.admin.user");
		String lang = (String) session.getAttribute("sse.admin.lang");

		ParameterManager parameters = new ParameterManager(this, req);

		Persister persister = ManagerFactoryLocator.getManagerFactory()
				.getPersister();
		UserManager userManager = ManagerFactoryLocator.getManagerFactory()
				.getUserManager();
		try {
			String userName = userManager.loadByUserId(user).getName();
			String userID = userManager.loadByUserId(user).getUserId();
			Order order = null;
			Customer customer = null;
			CustomerManager customerManager = ManagerFactoryLocator
					.getManagerFactory().getCustomerManager();
			
			// An order id of 0 means no order: order stays null and the customer is looked up by
			// number instead. The print methods report it when neither lookup yields anything.
			if (parameters.getLong(ORDER_ID) != 0){
				order = persister.getOrderSession().loadOrder(
						new Long(parameters.getLong(ORDER_ID)));
			}else{
				customer = customerManager.getCustomerByNumber(parameters.getString(CUSTOMER_ID));
			}
			

			// The template is loaded whatever the action is. Both print methods guard against a
			// null mt before using it.
			MessageTemplate mt = persister
					.getMessageSession()
					.loadMessageTemplate(
							new Long(parameters.getLong(TEMPLATE_ID)));

			// The content type is set before getWriter, since a charset given in it only takes
			// effect if set before the writer is obtained.
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			// Each branch gets the same persister, writer, order, template, user label and
			// customer. Only sendMail also takes the language, for its error labels.
			if (parameters.getString(ACTION).equals(ACTION_PRINT_HTML))
				printHtml(persister, out, order, mt, userName + " ("+userID+")", customer);
			else if (parameters.getString(ACTION).equals(ACTION_PRINT_TEXT))
				printText(persister, out, order, mt, userName + " ("+userID+")", customer);
			else if (parameters.getString(ACTION).equals(ACTION_SENDMAIL))
				sendMail(persister, out, order, mt, userName +" ("+userID+")", customer, lang);

			out.flush();
			out.close();

		} catch (Exception e) {
			// Any failure, including one from the chosen action, is rethrown wrapped in
			// WorkspaceExceptionWrapper.
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	 * Sends the template through MessageSender and writes a small result page. The page closes the
	 * window on success, or lists the invalid addresses when no valid receiver exists.
	 * AddressException is reported on the page; other exceptions propagate to doGet.
	 */
	private void sendMail(Persister persister, PrintWriter out, Order order,
			MessageTemplate mt, String userName, Customer customer, String lang) throws Exception {
		try {
			AddressValidationResult avr = MessageSender.sendEmail(mt, persister.getModel(), order, customer, null);
			// History is written before the result is checked, so an order gets an entry even when
			// no valid receiver was found.
			if (order != null) {
				MessageSender.addSentMessageInfoToOrderHistory(order, mt,
						userName, avr);
			}
			if (avr.hasValidReceivers()) {
				out.println("<html><head><title>Sent</title></head><body><h1>Sent</h1>");
				out.println("<script> self.close(); </script>");
				out.println("</body></html>");
			} else {
				out.println("<html><head><title>"+getLabel("error", lang)+"</title></head><body>");
				// Invalid addresses are joined with commas and HTML-escaped. For example, "a@" and
				// "b" are shown as a@,b.
				if (avr.getInvalids().length > 0) {
					out.println("<p><b>invalid emails:</b>"
							+ Utils.htmlentities(Utils.join(avr.getInvalids(),
									",")) + "</p>");
				} else
					out.println("No receiver addresses found");
				out.println("</body></html>");
			}
		} catch (AddressException e) {
			// Every AddressException is reported with the same from-address label and logged only
			// at debug level.
			String errorMessage = getLabel("error_from_address_incorrect", lang);
			out.println("<html><head><title>"+getLabel("error", lang)+"</title></head><body>");
			out.println("<p><b>"+getLabel("error_occurred_while_sending_mail", lang)+":</b><br>"
					+ errorMessage + "</p>");
			out.println("</body></html>");
			logger.debug("Could not send email", e);
		}
	}

	/**
	 * Fills the HTML template and writes it followed by a print script. The order is recorded in
	 * its history afterwards; a customer print leaves no record.
	 */
	private void printHtml(Persister persister, PrintWriter out, Order order,
			MessageTemplate mt, String userName, Customer customer) throws Exception {
		if (mt == null || (order == null && customer == null)) {
			out.println("Couldn't find order or template, check parameters");
			return;
		}
		boolean htmlEscape = true;
		String template = mt.getMessageHtml();
		String result = null;
		// A template without an HTML part is treated as empty, so the page still gets the print
		// script.
		if (template == null) {
			template = "";
		}
		// When an order is present it takes precedence, and the customer is ignored.
		if(order != null){
			result = order.replaceOrderTags(template, htmlEscape);
		}else if(customer != null){
			// Customer tags are filled through a CustomerValueSource built with the system
			// currency format.
			CustomerValueSource cVSource = new CustomerValueSource(ManagerFactoryLocator
			.getManagerFactory().getSystemManager().getCurrencyFormat());
			cVSource.setCustomer(customer);
			result = cVSource.replaceCustomerTags(template, htmlEscape);
		}
		out.println(result);
		out
				.println("<script> if(window.print){ window.print(); self.close(); }</script>");
		// The history item is added to the in-memory order and then saved with update. Without the
		// update the entry would be lost.
		if(order != null){
			order.addHistoryItem(null, userName, "Print HTML: " + mt.getName());
			persister.getOrderSession().update(order);
		}
	}

	/**
	 * Follows the same flow as printHtml but uses the plain-text template, wrapped in a pre block.
	 * Tag values are still HTML-escaped because the output is an HTML page.
	 */
	private void printText(Persister persister, PrintWriter out, Order order,
			MessageTemplate mt, String userName, Customer customer)
			throws Exception {
		if (mt == null || (order == null && customer == null)) {
			out.println("Couldn't find order or template, check parameters");
			return;
		}
		boolean htmlEscape = true;
		String template = mt.getMessagePlain();
		String result = null;
		if (template == null) {
			template = "";
		}
		
		if(order != null){
			result = order.replaceOrderTags(template, htmlEscape);
		}else if(customer != null){
			CustomerValueSource cVSource = new CustomerValueSource(ManagerFactoryLocator
			.getManagerFactory().getSystemManager().getCurrencyFormat());
			cVSource.setCustomer(customer);
			result = cVSource.replaceCustomerTags(template, htmlEscape);
		}
		
		out.println("<html><head><title></title></head><html><pre>");

		out.println(result);

		out.println("</pre>");
		out
				.println("<script> if(window.print){ window.print(); self.close(); }</script>");
		out.println("</html>");
		// Only order prints are recorded, with a "Print text" entry naming the template.
		if(order != null){
			order.addHistoryItem(null, userName, "Print text: " + mt.getName());
			persister.getOrderSession().update(order);
		}
	}
}
