/*
 * Renders a read-only admin page for a single payment transaction. makeThePage reads the
 * transaction id from session-held parameters and loads the transaction through the persister's
 * payment session. It looks up the transaction's payment method and fills a copy of the template
 * parsed in init with basic data, payer data, ordered items and event history. Label text comes
 * from a LabelResource for the request language, and TemplateWriter escapes values before they
 * enter the template. An id below 1 yields an empty container, and so does a null result from
 * loadTransaction.
 */
package jalnotia.sse.web.admin.payment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Script;
import org.apache.log4j.Logger;

import jalnotia.sse.DBModel;
import jalnotia.sse.payment.CustomGUIControllable;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PayerInfo;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/** Servlet that displays the payment transaction
 *  <p><b>URL parameters</b>
 *  <ul>
 *  <li><b>trid</b> (long) <b>M</b> id of transaction to display
 *  </ul>
 */
public class PaymentTransactionView extends SimpleAdminServlet implements  ParameterInitializer
{
	private static Logger logger = Logger.getLogger(PaymentTransactionView.class);

	/** Parameter name for the transaction ID */
	public static final String TRANSACTION_ID = "trid";

	/**
	 * Parsed once in init and shared by every request thread; makeThePage fills only the result of
	 * copyStructure(), never this instance.
	 */
	private Template templateTemplate;
	
	private static final String TEMPLATE_RESOURCE = "PaymentTransactionViewTemplate.html";
	private static final String TEMPLATE_CHARSET = "ISO-8859-1";
	
	public String getModule(HttpServletRequest req) { return "payment"; }
	public int getTabSetId() { return 7; }
	public int getTabId()    { return 2; }

	/**
	 * Adds a script reference to open.js, whose path is built from the HTML root, to the page
	 * head.
	 */
	public void addJavaScript(Head head, ParameterManager parameters, HttpServletRequest req, DBModel model, String lang) throws Exception  { 
		head.addElement(new Script()
					.setType("text/javascript")
					.setLanguage("JavaScript1.2")
					.setSrc(BuildConstants.getHTMLRoot() + "open.js"));
	}

	public void init(ServletConfig cfg) throws javax.servlet.ServletException
	{
		// super.init must run first so the servlet config is set up before the template is loaded
		// from the class path next to this class.
		super.init(cfg);
		templateTemplate = Template.load(getClass().getResource(TEMPLATE_RESOURCE), TEMPLATE_CHARSET);
	}

	public void initParameters(ParameterManager pm) {
		// 4 = long parameter
		pm.addParameter(TRANSACTION_ID, 4, new Long(0)); // Mandatory
	}
	
	public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model, int requestType) throws Exception {
		// Parameter values are kept in the HTTP session under this servlet's key, and this object,
		// as ParameterInitializer, defines them through initParameters.
		return ParameterManager.fromSession(req.getSession(), "PaymentTransactionView", this, req);
	}

	public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception
	{
		PaymentSession paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
		LabelResource labels = new LabelResource(this, lang);

		ElementContainer content = new ElementContainer();
		// Null when trid is below 1, so the page then stays empty.
		PaymentTransaction transaction = getPaymentTransaction(parameters, req, paySession);
		if (transaction != null) {
			PaymentProvider pProvider = PaymentProvider.getInstance(model);
			Payment pMethod = null;
			// An unknown method is only logged and pMethod stays null, so the page still renders,
			// just without the custom GUI controls.
			try {
				pMethod = pProvider.getPaymentMethod(transaction.getPaymentMethod());
			}
			catch (PaymentMethodNotAvailableException pmnae) {
				logger.error("Unknown payment method '" + transaction.getPaymentMethod() + "' in payment trasaction #" + transaction.getId());
			}
			
			Template template = templateTemplate.copyStructure();
			writeTransactionToTemplate(transaction, pMethod, template, labels);
			// The template is written before toString so the filled-in text is what gets added to
			// the page.
			template.write();
			content.addElement(template.toString());
		}

		return content;
	}

	/**
	 * Fills the page in section order: title and id, basic info, payer info, one row per ordered
	 * item, event history, and finally the payment method's own HTML if the method implements
	 * CustomGUIControllable.
	 */
	private void writeTransactionToTemplate(PaymentTransaction tr, Payment pMethod, Template template, LabelResource labels)
	{
		template.setVariable("title", labels.getLabel("payment_transaction"));
		template.setVariable("transactionId", tr.getId().toString());
		TemplateWriter tmpWr = new TemplateWriter(template, labels);

		// basic info
		template.setVariable("basicInfoTitle", labels.getLabel("paytr_basicInfo"));
		// The label key is built from the status, so a status whose getLabel() is "paid" uses key
		// "paytr_status_paid"; with no status, only the label variable gets written.
		String status = tr.getStatus() != null ? labels.getLabel("paytr_status_" + tr.getStatus().getLabel()) : null;
		tmpWr.write("status", "paytr_status", status);
		tmpWr.write("callerId", "paytr_callerId", tr.getCallerId());
		tmpWr.write("orderId", "ORDER_ID", tr.getOrderId());
		tmpWr.write("reference", "reference_number", tr.getReference());
		tmpWr.write("paymentMethod", "payment", tr.getPaymentMethod());
		// String.valueOf never returns null, so sum and currency are always set, even when the
		// other values are missing.
		tmpWr.write("sum", "sum", String.valueOf(tr.getTotalCost()));
		tmpWr.write("currency", "currency", String.valueOf(tr.getCurrencyCode()));
		
		// payer info
		template.setVariable("payerInfoTitle", labels.getLabel("paytr_payerInfo"));
		PayerInfo pi = tr.getPayerInfo();
		// Without payer info only the section title is set, and every payer label and value stays
		// unset.
		if (pi != null) {
			tmpWr.write("firstName", "first_name", pi.getFirstName());
			tmpWr.write("lastName", "last_name", pi.getLastName());
			tmpWr.write("street", "street_question", pi.getStreet());
			tmpWr.write("zipCode", "zip_question", pi.getZipCode());
			tmpWr.write("city", "city_question", pi.getCity());
			tmpWr.write("state", "state_question", pi.getState());
			tmpWr.write("countryCode", "country_question", pi.getCountryCode());
			tmpWr.write("phone", "phone_question", pi.getPhone());
			tmpWr.write("email", "email_question", pi.getEmail());
		}

		// ordered items
		template.setVariable("orderedItemsTitle", labels.getLabel("paytr_orderedItems"));
		template.setVariable("itemCodeLabel", labels.getLabel("product_itemCode"));
		template.setVariable("itemNameLabel", labels.getLabel("product_name"));
		template.setVariable("itemPriceLabel", labels.getLabel("product_price"));
		template.setVariable("itemQuantityLabel", labels.getLabel("product_quantity"));
		template.setVariable("itemTotalLabel", labels.getLabel("product_total"));
		List items = tr.getItems();
		Template itemBlock = template.getBlock("item");
		Iterator it = items.iterator();
		while (it.hasNext()) {
			OrderItem item = (OrderItem) it.next();
			// A null item code becomes an empty string before escaping; each write() below adds
			// one filled row to the item block.
			itemBlock.setVariable("itemCode", Utils.htmlentities(item.getCode() == null ? "" : item.getCode()));
			itemBlock.setVariable("itemName", Utils.htmlentities(item.getName()));
			itemBlock.setVariable("itemPrice", String.valueOf(item.getPrice()));
			itemBlock.setVariable("itemQuantity", String.valueOf(item.getQuantity()));
			itemBlock.setVariable("itemTotal", String.valueOf(item.getTotal()));

			itemBlock.write();
		}

		// history
		template.setVariable("historyTitle", labels.getLabel("paytr_history"));
		template.setVariable("historyTimeLabel", labels.getLabel("paytr_event_time"));
		template.setVariable("historyTypeLabel", labels.getLabel("paytr_event_type"));
		template.setVariable("historyStatusLabel", labels.getLabel("paytr_status"));
		template.setVariable("historyDetailsLabel", labels.getLabel("paytr_event_details"));
		writeEventHistory(tr, template, labels);
		
		if (pMethod != null && pMethod instanceof CustomGUIControllable) {
			String customGUI = ((CustomGUIControllable)pMethod).getGUIHTML(tr, labels);
			template.setVariable("custom_gui_controls", customGUI);
		}
	}

	/**
	 * Appends one history row per event in list order. index counts from 0 and goes into the
	 * details link, so the link names the event by its position in getHistory().
	 */
	private void writeEventHistory(PaymentTransaction tr, Template template, LabelResource labels) {
		List history = tr.getHistory();
		Template historyBlock = template.getBlock("history");
		Iterator it = history.iterator();
		int index = 0;
		while (it.hasNext()) {
			TransactionHistoryItem event = (TransactionHistoryItem) it.next();
			String historyTime;
			// SimpleDateFormat is not thread-safe and dateFormat is a static shared by all request
			// threads, so each format call locks it.
			synchronized (dateFormat) {
				historyTime = dateFormat.format(event.getTime());
			}
			historyBlock.setVariable("historyTime", historyTime);
			historyBlock.setVariable("historyType", labels.getLabel("paytr_event_" + event.getType().getLabel()));
			historyBlock.setVariable("historyStatus", labels.getLabel("paytr_status_" + event.getTransactionStatus().getLabel()));
			// A details link is shown only when the details are non-null and non-empty; otherwise
			// the noDetails block fills the cell.
			if (event.getDetails() != null && !event.getDetails().equals("")) {
				Template linkBlock = historyBlock.getBlock("details");
				linkBlock.setVariable("transactionId", tr.getId().toString());
				linkBlock.setVariable("eventIndex", ""+index);
				linkBlock.setVariable("linkText", labels.getLabel("paytr_event_show_details"));
				linkBlock.write();
			}
			else
				historyBlock.getBlock("noDetails").write();
			historyBlock.write();
			index++;
		}
	}
	
	/**
	 * Writes a label/value pair. Variable name+"Label" gets the label text, or the key itself when
	 * no label exists. The value is escaped and set only if it is non-null, so write("city",
	 * "city_question", null) sets only cityLabel.
	 */
	private class TemplateWriter {
		private Template template;
		private LabelResource labels;
		public TemplateWriter(Template template, LabelResource labels) {
			this.template = template;
			this.labels = labels;
		}
		
		public void write(String name, String labelKey, Object value) {
			String label = labels.getLabel(labelKey);
			if (label == null)
				label = labelKey;
			template.setVariable(name + "Label", label);
			if (value != null)
				template.setVariable(name, Utils.htmlentities(value.toString()));
		}
	}
	
	private PaymentTransaction getPaymentTransaction(ParameterManager parameters, HttpServletRequest req, PaymentSession paySession) {
		
		// The default of 0 and any negative id give null without touching the database.
		long id = parameters.getLong(TRANSACTION_ID);
		if (id < 1)
			return null;
		else
			return paySession.loadTransaction(new Long(id));
	}
	
	/**
	 * Day.month.year and 24-hour time with seconds, used for every history timestamp.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
}
