/*
 * Servlet that shows payment transaction counts and sums per status, filtered by an optional
 * payment method and date range from the request. doGet reads the filters into a stats search and
 * passes the results to printHtml. printHtml fills a copy of the template loaded in init with the
 * filter form, one option per payment method and one table row per result, then writes a complete
 * HTML page. POST requests go through the same path as GET.
 */
package jalnotia.sse.web.admin.payment;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Script;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransactionStatsSearch;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Display various statistics of payment transactions
 */
public class PaymentTransactionStats extends Adminhouse implements ParameterInitializer {

	/**
	 * Not used by the methods shown here.
	 */
	Logger logger = Logger.getLogger(PaymentTransactionStats.class);

	/**
	 * Loaded once in init and shared by all requests; printHtml only writes into copies of it.
	 */
	Template templateTemplate;

	/**
	 * Shared across request threads, so every parse below is synchronized on it.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	private static final String TEMPLATE_RESOURCE = "PaymentTransactionStatsTemplate.html";
	private static final String TEMPLATE_CHARSET = "ISO-8859-1";

	/**
	 * Starting time condition
	 */
	public static final String START = "starttime";

	/**
	 * Ending time condition
	 */
	public static final String END = "endtime";

	/**
	 * Payment method condition
	 */
	public static final String PAYMENT_METHOD = "payment";

	/**
	 * Output method condition
	 */
	public static final String OUTPUT_METHOD = "output";

	/**
	 * HTML report
	 */
	public static final int OUTPUT_METHOD_HTML = 0;

	/**
	 * Comma-Seperated Values report
	 */
	public static final int OUTPUT_METHOD_CSV = 1;

	/**
	 * Extensible Markup Language report
	 */
	public static final int OUTPUT_METHOD_XML = 2;

	/**
	 * A JavaBean style constructor
	 */
	public PaymentTransactionStats() {
	}

	/**
	 * Template loading
	 */
	public void init(ServletConfig cfg) throws ServletException {

		super.init(cfg);

		templateTemplate = Template.load(getClass().getResource(TEMPLATE_RESOURCE), TEMPLATE_CHARSET);
	}

	/**
	 * Specification of the parameters used in the servlet
	 */
	public void initParameters(ParameterManager pm) {

		// Start and end have no default. The payment method defaults to the empty string, which
		// applies no method filter, and the output defaults to HTML.
		pm.addParameter(START, 0);
		pm.addParameter(END, 0);
		pm.addParameter(PAYMENT_METHOD, 0, "");
		pm.addParameter(OUTPUT_METHOD, 1, new Integer(OUTPUT_METHOD_HTML));

	}

	/**
	 * Get statistics from the payment session and print report
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		HttpSession session = getSession(req, res, "payment", "payment");

		// The database name stored in the session is later used to find the payment container that
		// lists the payment methods.
		String database = (String)session.getAttribute("sse.admin.database");
		String lang = (String)session.getAttribute("sse.admin.lang");

		LabelResource labels = new LabelResource(this, lang);

		try {
			// Get parameters
			ParameterManager parameters = new ParameterManager(this, req);

			// Select statistics by conditions and print results to HTML
			PaymentSession paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
			PaymentTransactionStatsSearch search = paySession.createTransactionStatsSearch();
			if (parameters.wasGiven(PAYMENT_METHOD)) {
				String methodId = parameters.getString(PAYMENT_METHOD);
				// An empty method id applies no filter; otherwise the search is limited to that
				// single method.
				if (methodId.length() > 0) {
					Set paymentmethods = new HashSet();
					paymentmethods.add(methodId);
					search.setPaymentMethods(paymentmethods);
				}
			}
			if (parameters.wasGiven(START)) {
				try {
					Date start;
					synchronized (dateFormat) {
						start = dateFormat.parse(parameters.getString(START));
					}
					search.setStart(start);
				} catch (ParseException pe) {
					// A date that does not parse adds no time filter and is cleared, so the form
					// shows an empty field.
					parameters.setParameter(START, "");
				}
			}
			if (parameters.wasGiven(END)) {
				try {
					Date end;
					synchronized (dateFormat) {
						end = dateFormat.parse(parameters.getString(END));
					}
					// Add one day to to get results from that day
					Calendar endCal = Calendar.getInstance();
					endCal.setTime(end);
					// The parsed end date is midnight at the start of that day; moving it to
					// midnight of the next day makes transactions made during the end day count.
					endCal.add(Calendar.DATE, 1);
					search.setEnd(endCal.getTime());
				} catch (ParseException pe) {
					parameters.setParameter(END, "");
				}
			}
		
			PaymentTransactionStatsSearch.Result[] results = search.getResult();

			// Any output value other than the three listed constants writes nothing to the
			// response.
			switch (parameters.getInt(OUTPUT_METHOD)) {
				case OUTPUT_METHOD_HTML:
				case OUTPUT_METHOD_CSV: // TODO
				case OUTPUT_METHOD_XML: // TODO
					printHtml(results, parameters, res, session, database, labels);
					break;
				default: // Do nothing
			}
		} catch (Exception e) {
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	 * Print HTML version of the statistics
	 */
	private void printHtml(PaymentTransactionStatsSearch.Result[] results, ParameterManager parameters,
			HttpServletResponse res, HttpSession session, String database, LabelResource labels) throws Exception {
		try {
			// Each request fills its own copy, so variables set for one request do not appear in
			// another.
			Template template = templateTemplate.copyStructure();

			// Time period description
			// TODO: if start exists but end doesn't, print "from start time"
			// TODO: if end exists but start doesn't, print "until end time"
			template.setVariable("timePeriod", labels.getLabel("from_period"));
			// Payment method description
			template.setVariable("paymentMethod", labels.getLabel("payment"));
			// Start parameter
			template.setVariable("startParameterName", START);
			String startParameterValue = parameters.getString(START);
			if (startParameterValue.length() == 0) {
				startParameterValue = "";
			}
			template.setVariable("startParameterValue", Utils.htmlentities(startParameterValue));
			// End parameter
			template.setVariable("endParameterName", END);
			String endParameterValue = parameters.getString(END);
			if (endParameterValue.length() == 0) {
				endParameterValue = "";
			}
			template.setVariable("endParameterValue", Utils.htmlentities(endParameterValue));
			// Payment method parameter
			template.setVariable("paymentParameterName", PAYMENT_METHOD);
			template.setVariable("allPaymentMethods", labels.getLabel("all"));
			// Needed to get payment methods
			DBModel model = DBModel.getInstance(database);
			PluginServiceLocator locator = PluginServiceLocator.getInstance();
			PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());
			List paymentMethods = pContainer.getAll();
			// The method options repeat this block once per payment method. The nested "selected"
			// block is written only for the method whose id equals the submitted parameter, which
			// keeps that option selected after a search.
			Template paymentBlock = template.getBlock("paymentMethods");
			String selected = parameters.getString(PAYMENT_METHOD);
			Iterator iter = paymentMethods.iterator();
			while (iter.hasNext()) {
				Payment method = (Payment)iter.next();
				paymentBlock.setVariable("paymentMethodId", method.getPaymentId());
				paymentBlock.setVariable("paymentMethodName", Utils.htmlentities(method.getName()));
				if (selected != null && selected.length() > 0 && selected.equals(method.getPaymentId())) {
					paymentBlock.getBlock("selected").write();
				}
				paymentBlock.write();
			}
			// Button
			template.setVariable("submitButtonLabel", labels.getLabel("search"));
			// Table headings
			template.setVariable("statusTitle", labels.getLabel("status"));
			template.setVariable("countTitle", labels.getLabel("amount"));
			template.setVariable("sumTitle", labels.getLabel("sum"));
			// Table
			Template tableRow = template.getBlock("row");
			// Sums are formatted with the system currency format for the admin side.
			SystemManager manager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
			CurrencyFormat format = manager.getCurrencyFormat();
			for (int i = 0; i < results.length; i++) {
				// Use similar names as in PaymentTransactionList
				tableRow.setVariable("status", labels.getLabel("paytr_" + "status_" + results[i].getStatus().getLabel()));
				tableRow.setVariable("count", String.valueOf(results[i].getCount()));
				tableRow.setVariable("sum", format.format(CurrencyFormat.SIDE_ADMIN, results[i].getSum()));
				tableRow.write();
			}
			template.write();

			// Wraps the filled template in a form named statsForm that posts back to this servlet.
			Form content = new Form("PaymentTransactionStats", "POST", "application/x-www-form-urlencoded").setName("statsForm").addElement(template.toString());

			// The head also loads OpenDateSelect.js, a script from the HTML root used by the date
			// fields.
			Document document = new Document()
				.setDoctype(new Doctype.Html40Transitional())
				.setHtml(new Html()
					.addElement(getHead()
							.addElement(new Script()
							.setType("text/javascript")
							.setLanguage("JavaScript1.2")
							.setSrc(BuildConstants.getHTMLRoot() + "OpenDateSelect.js")
					))
					.addElement(getBody()
						.addElement(getCardTable(session, 7, 3, content, "payment")
					))
				);
			// Writes the finished page in one piece and closes the writer, which ends the
			// response.
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			out.println(document.toString());
			out.flush();
			out.close();
		} catch (Exception e) {
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	 * Calls doGet()
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Form submissions are POSTs, so handling them as a GET keeps one code path for both.
		doGet(req, res);
	}
}
