/*
 * Shows an order's history as a table and lets the user add a comment entry or change the comment
 * of an existing one. GET and POST both go through doSomething. On POST, the form-token check and
 * handlePost run before the page is built, so the new page already shows the change. The page is
 * one form with hidden fields that generated JavaScript fills before submitting. Old comments are
 * emitted as a JavaScript array in the same order as the table rows, so row i's edit button can
 * prefill the prompt with entry i.
 */
package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.Table;

import jalnotia.orders.Order;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SearchStringParser;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.Persister;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class OrderHistory extends Adminhouse implements
		ParameterInitializer {

	/**
	 * Tells doSomething which servlet method called it, so that only POST changes data.
	 */
	private static final int GET_REQUEST = 0;
	private static final int POST_REQUEST = 1;

	/**
	 * Each name is used as a hidden input name, in the generated JavaScript field references and
	 * in the handlePost reads, always through these constants.
	 */
	public static final String ORDER = "order";
	public static final String ACTION = "ctn";
	public static final String MODIFY_ID = "mdfd";
	public static final String COMMENT = "nwcmmnt";

	/**
	 * doAction in the generated script writes these numbers into the hidden action field, and
	 * handlePost reads them back with getInt.
	 */
	public static final int ACTION_NEW = 0, ACTION_MODIFY = 1;

	public void initParameters(ParameterManager pm) {
		pm.addParameter(ORDER, 4);
		pm.addParameter(ACTION, 1);
		pm.addParameter(MODIFY_ID, 4);
		pm.addParameter(COMMENT, 0);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doSomething(req, res, GET_REQUEST);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doSomething(req, res, POST_REQUEST);
	}

	/**
	 * Shared by GET and POST. It loads the order, applies a POST change when there is an order,
	 * then builds and writes the full page.
	 */
	public void doSomething(HttpServletRequest req, HttpServletResponse res,
			int requestType) throws ServletException, IOException {
		HttpSession session = getSession(req, res, null, ORDER);
		String database = (String) session.getAttribute("sse.admin.database");
		String lang = (String) session.getAttribute("sse.admin.lang");
		String user = (String) session.getAttribute("sse.admin.user");

		ParameterManager parameters = new ParameterManager(this, req);

		Persister persister = ManagerFactoryLocator.getManagerFactory()
				.getPersister();
		OrderSession oSession = persister.getOrderSession();
		try {
			DBModel model = DBModel.getInstance(database);
			SearchStringParser ssp = new SearchStringParser(
					getLabel("and", lang), getLabel("or", lang),
					getLabel("no", lang));
			// The order comes from P111.getOrder using the request parameters, session, model and
			// a search parser with localized and/or/no words. When it is null, the page body is
			// just a line break and the script stays empty.
			Order order = P111.getOrder(parameters, session, model,
					oSession, ssp);
			ElementContainer content = new ElementContainer();
			Script script = new Script().setLanguage("JavaScript");
			if (order != null) {
				// FormToken.controlForm is called ahead of handlePost, so it runs before any
				// history change. A GET never reaches either.
				if (requestType == POST_REQUEST) {
					FormToken.controlForm(req, res);
					handlePost(parameters, order, user, model, oSession);
				}
				Form form = makeThePage(order, model, lang);
				// The token input is added to the form after makeThePage, so it is submitted
				// together with the hidden action fields.
				form.addElement(FormToken.getTokenParameterHtml(req));
				content.addElement(form);

				/* LETS MAKE THE JAVASCRIPTCODE */
				StringBuffer scriptBuffer = new StringBuffer(
						"var oldComments = new Array(");
				// Builds the oldComments array literal. Two items with comments a and b give new
				// Array("a","b");, and an empty history gives new Array();.
				Iterator it = order.getStatusHistory().iterator();
				while (it.hasNext()) {
					OrderHistoryItem item = (OrderHistoryItem) it.next();
					scriptBuffer.append("\""
							+ Utils.escapeJavaScriptString(item.getComment())
							+ "\"");
					if (it.hasNext())
						scriptBuffer.append(',');
				}
				scriptBuffer.append(");\n");

				/* THE HOLY SCRIPT ITSELF */
				script
						.addElement(scriptBuffer.toString())
						.addElement(
								"function askComment(index) {\n"
										+ "  var defaultValue = '';\n"
										+ " if(index != -1)\n"
										+ "  defaultValue = oldComments[index];\n"
										+ " comment = window.prompt('"
										+ Utils.replace(getLabel("comment",
												lang), "'", "\\'")
										+ "', defaultValue);\n"
										+ " if(comment != null) {\n"
										+ "  document.forms[0]."
										+ COMMENT
										+ ".value=comment;\n"
										+ "  return true;\n"
										+ " }\n"
										+ " return false;\n"
										+ "}\n\n"
										+

										"function doAction(a) {\n"
										+ " document.forms[0]."
										+ ACTION
										+ ".value=a;\n"
										+ " document.forms[0].submit();\n"
										+ "}\n\n"
										+

										"function makeHistory() {\n"
										+ " if(askComment(-1))\n"
										+ "  doAction("
										+ ACTION_NEW
										+ ");\n"
										+ "}\n\n"
										+

										"function modifyComment(mi, index) {\n"
										+ " if(askComment(index)) {\n"
										+ "  document.forms[0]."
										+ MODIFY_ID
										+ ".value=mi;\n"
										+ "  doAction("
										+ ACTION_MODIFY
										+ ");\n"
										+ " }\n" + "}");
			} else
				content.addElement(new BR());

			// The script goes into the head even when there is no order, in which case it is
			// empty.
			Document document = new Document().setDoctype(
					new Doctype.Html40Transitional()).setHtml(
					new Html().addElement(getHead().addElement(script))
							.addElement(
									getBody().addElement(
											getCardTable(session, 1,
													4,
													content, ORDER))));

			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();

			document.output(out);
			out.flush();
			out.close();

		} catch (Exception e) {
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	 * Builds the form: a zebra table with one row per history item and an edit button on each row,
	 * a new-entry button, and the hidden order, modify id, comment and action fields.
	 */
	private Form makeThePage(Order order, DBModel model, String lang)
			throws Exception {

		TableTool tt = new TableTool();
		tt.setZebra(true);

		Table historyTable = tt.getInnerTable().setWidth("100%").addElement(
				tt.getHeaderRow(
						new String[] { getLabel("time", lang),
								getLabel("handling_status", lang),
								getLabel("payment_status", lang),
								getLabel("creator", lang),
								getLabel("comment", lang), "&#160;" }
								));

		// Times are formatted in medium date and time style for the session language.
		DateFormat dFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, new Locale(lang));

		Iterator historyIt = order.getStatusHistory().iterator();
		// The status columns carry forward: each row shows the latest handling and payment status
		// seen so far, with "--" before any. For example, if item 0 sets handling to Received and
		// item 1 sets payment to Paid, a later item without a status shows Received and Paid.
		String handlingStatus = "--";
		String paymentStatus = "--";

		// i counts rows from 0 over the same getStatusHistory() walk used for oldComments.
		// modifyComment(id, i) therefore prefills the prompt with that row's comment, as long as
		// the collection yields the same order on each pass.
		for (int i = 0; historyIt.hasNext(); i++) {
			OrderHistoryItem item = (OrderHistoryItem) historyIt.next();

			Input editButton = new Input("BUTTON", "dtbtn", getLabel("modify_button", lang));
			editButton.setOnClick("modifyComment("
					+ item.getId().toString() + ", " + i + ")");

			OrderStatus status = item.getStatus();
			if (status != null) {
				if (status.getType() == OrderStatus.TYPE_HANDLING) {
					handlingStatus = status.getName();
				} else {
					paymentStatus = status.getName();
				}
			}

			historyTable.addElement(tt
					.getRow()
					.addElement(
							new TD().addElement(dFormat
									.format(item.getTime())))
					.addElement(
							new TD().addElement(Utils
									.htmlentities(handlingStatus)))
					.addElement(
							new TD().addElement(Utils
									.htmlentities(paymentStatus)))
					.addElement(new TD().addElement(Utils.htmlentities(item.getCreator())))
					.addElement(
							new TD().addElement(Utils.htmlentities(item
									.getComment()))).addElement(
							new TD().addElement(editButton)));

		}

		// The hidden fields start empty; askComment, modifyComment and doAction fill them before
		// submitting.
		Input newButton = new Input("BUTTON", "nwbtn", getLabel("new_button", lang));
		newButton.setOnClick("makeHistory()");
		return new Form("OrderHistory", "POST",
				"application/x-www-form-urlencoded")
				.addElement(
						new H2(getLabel("order", lang) + " # "
								+ order.getOrderNumber())).addElement(
						tt.getOuterTable(historyTable).setWidth("90%")
								.setAlign("center")).addElement(new HR())
				.addElement(newButton)
				.addElement(
						new Input("HIDDEN", ORDER, order.getId().toString()))
				.addElement(new Input("HIDDEN", MODIFY_ID, ""))
				.addElement(new Input("HIDDEN", COMMENT, "")).addElement(
						new Input("HIDDEN", ACTION, ""));
	}

	/**
	 * Applies the posted action. ACTION_NEW appends a comment entry credited to the current user,
	 * and ACTION_MODIFY replaces one item's comment. Any other action value changes nothing.
	 */
	private void handlePost(ParameterManager parameters, Order order,
			String userId, DBModel model, OrderSession oSession)
			throws Exception {

		int action = parameters.getInt(ACTION);
		if (action == ACTION_NEW) {
			UserManager userManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
			// The creator is stored as "name (id)", the same form MessageTemplateHtmlView uses for
			// its history entries.
			User user = userManager.loadByUserId(userId);
			order.addHistoryItem(null, user.getName() + " ("+user.getUserId()+")", parameters
					.getString(COMMENT));
			oSession.update(order);
		}

		if (action == ACTION_MODIFY) {
			Long modifyId = new Long(parameters.getLong(MODIFY_ID));
			// The posted id is only acted on when it belongs to this order's history. Any other id
			// is ignored without an error.
			if (isHistoryItemOf(order, modifyId)) {
				OrderHistoryItem item = oSession.loadOrderHistoryItem(modifyId);
				item.setComment(parameters.getString(COMMENT));
				oSession.update(item);
			}
		}
	}

	/**
	 * Scans the order's history linearly for an item whose id equals itemId, skipping items whose
	 * id is still null.
	 */
	private boolean isHistoryItemOf(Order order, Long itemId) {
		Iterator it = order.getStatusHistory().iterator();
		while (it.hasNext()) {
			OrderHistoryItem item = (OrderHistoryItem) it.next();
			if (item.getId() != null && item.getId().equals(itemId))
				return true;
		}
		return false;
	}
}
