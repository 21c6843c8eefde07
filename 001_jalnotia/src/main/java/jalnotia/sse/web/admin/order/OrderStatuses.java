package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.event.OrderEvent;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class OrderStatuses extends Adminhouse implements ParameterInitializer {
	/**
	 * Passed to doSomething so that only a POST runs the token check and handlePosted.
	 */
	public static final int GET_REQUEST = 0;
	public static final int POST_REQUEST = 1;
	
	public static final String DELETE = "dlt";
	public static final String ACTION = "todo";
	public static final String TYPE = "type";
	
	public static final String ID = "id";
	public static final String EVENT_ID = "event";
	public static final String NAME = "name";
	
	/**
	 * These values are what the buttons pass to doAction, and deleteStatus passes 3
	 * (ACTION_DELETE) directly.
	 */
	public static final int ACTION_CANCEL = 0;
	public static final int ACTION_OK = 1;
	public static final int ACTION_NEW = 2;
	public static final int ACTION_DELETE = 3;

	/**
	 * Registers each field with the ParameterManager so that getInt, getLong and the array getters
	 * below can read it.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter(ACTION, 1);
		pm.addParameter(DELETE, 4);
		pm.addParameter(TYPE, 1);
		
		pm.addParameter(ID, 9);
		pm.addParameter(EVENT_ID, 5);
		pm.addParameter(NAME, 5);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doSomething(req, res, GET_REQUEST);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doSomething(req, res, POST_REQUEST);
	}
	
	private void doSomething(HttpServletRequest req, HttpServletResponse res, int requestType) throws ServletException, IOException {
		// Access to this page depends on the "order" right checked by getSession.
		HttpSession session = getSession(req, res, "order", "order");  // check access to orders
		String lang = (String) session.getAttribute("sse.admin.lang");
		ParameterManager parameters = new ParameterManager(this, req);
		
		try {
			OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
			if (requestType == POST_REQUEST) {
				// The token is checked before handlePosted, so a rejected form changes nothing.
				FormToken.controlForm(req, res);
				handlePosted(parameters, oSession);
			}
			// The page is built after handlePosted, so deleted, new and renamed statuses appear in
			// this response.
			Form content = makeThePage(oSession, parameters.getInt(TYPE), lang);
			content.addElement(FormToken.getTokenParameterHtml(req));

			// doAction stores the code and submits form 0, and deleteStatus first puts the status
			// id into dlt. The card argument is 1 for TYPE_HANDLING and 2 for any other type.
			Document document = new Document()
			.setDoctype(new Doctype.Html40Transitional())
			.setHtml(
					new Html().addElement(
					    getHead().addElement(
					        new Script().setLanguage("JavaScript").addElement(
								  "function doAction(a) {\n"
								+ " document.forms[0].todo.value = a;\n"
								+ " document.forms[0].submit();\n"
								+ "}\n\n"
								+ "function deleteStatus(statusId) {\n"
								+ " document.forms[0].dlt.value = statusId;\n"
								+ " doAction(3);\n"
								+ "}"
					        )
							)
					)
					.addElement(
							getBody().addElement(
								getCardTable(session, 45, parameters.getInt(TYPE) == OrderStatus.TYPE_HANDLING ? 1 : 2, content, "order")
							)
					)
			);
			
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			document.output(out);
			out.flush();
			out.close();
			
		} catch (Exception e) {
			// Any failure, including a token failure, is rethrown wrapped in
			// WorkspaceExceptionWrapper.
			throw new WorkspaceExceptionWrapper(e);
		}
		
	}
	
	private Form makeThePage(OrderSession oSession, int type, String lang) throws Exception {
		List statuses = oSession.findOrderStatusesByType(type);
		
		TableTool tt = new TableTool();
		tt.setZebra(true);
		Table statusTable = 
			tt.getInnerTable().addElement(
					tt.getHeaderRow(
							new String[] {getLabel("status", lang), getLabel("event", lang), "&#160;"}
					)
			);
		Iterator statusIt = statuses.iterator();
		while (statusIt.hasNext()) {
			OrderStatus status = (OrderStatus) statusIt.next();
			// The first option has an empty value and is selected when the status has no event,
			// and handlePosted turns that empty value back into null.
			Select statusSelect = 
				new Select(EVENT_ID).addElement(new Option("").addElement(getLabel("no_event", lang)).setSelected(status.getEventId() == null));
			for (int i = 0; i < OrderEvent.ALL.length; i++) {
				statusSelect.addElement(new Option(OrderEvent.ALL[i]).addElement(getLabel("event_" + OrderEvent.ALL[i], lang)).setSelected(status.getEventId() != null && status.getEventId().equals(OrderEvent.ALL[i])));
			}
			Input deleteButton = new Input("BUTTON", "dltBtn", getLabel("delete_button", lang));
			// Single quotes in the label are escaped so that the confirm('...') string literal is
			// not cut short.
			deleteButton.setOnClick("javascript:if (confirm('" + Utils.replace(getLabel("confirm_order_status_removal", lang), "'", "\\'") + "')) {deleteStatus('" + status.getId().toString() + "')}");
			TR row = tt.getRow();
			// The hidden id, name and event fields repeat once per row in the same order, which
			// lets handlePosted match ids[i], names[i] and eventIds[i].
			row.addElement(new Input("HIDDEN", ID, status.getId().toString()))
				.addElement(new TD().addElement(new Input("TEXT", NAME, status.getName() != null ? Utils.htmlentities(status.getName()) : "")))
				.addElement(new TD().addElement(statusSelect))
				.addElement(new TD().addElement(deleteButton));
			statusTable.addElement(row);
		}
		Input newButton = new Input("BUTTON", "nwBtn", getLabel("new_button", lang));
		newButton.setOnClick("doAction(" + ACTION_NEW + ")");
		Input okButton = new Input("BUTTON", "okBtn", getLabel("ok_button", lang));
		okButton.setOnClick("doAction(" + ACTION_OK + ")");
		Input cancelButton = new Input("BUTTON", "cnclBtn", getLabel("cancel_button", lang));
		cancelButton.setOnClick("doAction(" + ACTION_CANCEL + ")");
		Table buttonTable = new Table().setWidth("100%")
			.addElement(new TR()
					.addElement(new TD().addElement(newButton))
					.addElement(new TD().setAlign("right").addElement(okButton).addElement("&#160;").addElement(cancelButton)));
		
		return new Form("OrderStatuses", "POST", "application/x-www-form-urlencoded")
			.addElement(new BR())
			.addElement(tt.getOuterTable(statusTable))
			.addElement(new HR())
			.addElement(buttonTable)
			.addElement(new Input("HIDDEN", DELETE, "-1"))
			.addElement(new Input("HIDDEN", ACTION, ACTION_CANCEL))
			.addElement(new Input("HIDDEN", TYPE, type));
	}
	
	/**
	 * Applies the posted action, then writes back the edited rows unless the action was cancel.
	 */
	private void handlePosted(ParameterManager parameters, OrderSession oSession) throws Exception {
		int action = parameters.getInt(ACTION);
		if (action == ACTION_DELETE) {
			// dlt defaults to -1, and a status that cannot be loaded is simply not deleted.
			OrderStatus deleted = oSession.loadOrderStatus(new Long(parameters.getLong(DELETE)));
			if (deleted != null) {
				oSession.delete(deleted);
			}
		}
		// The new status gets only its type, and because its id is not among the posted ids, the
		// update loop leaves it blank.
		if (action == ACTION_NEW) {
			OrderStatus newStatus = new OrderStatus();
			newStatus.setType(parameters.getInt(TYPE));
			oSession.save(newStatus);
		}
		// OK, NEW and DELETE all save the edits made to the other rows, so adding or deleting does
		// not discard unsaved names.
		if (action != ACTION_CANCEL) {
			long[] ids = parameters.getLongArray(ID);
			String[] eventIds = parameters.getStringArray(EVENT_ID);
			String[] names = parameters.getStringArray(NAME);
			for (int i = 0; i < ids.length; i++) {
				// Skips the row that was just deleted. For example, with ids {5, 7} and dlt=7,
				// only status 5 is updated.
				if (action != ACTION_DELETE || ids[i] != parameters.getLong(DELETE)) {
					OrderStatus status = oSession.loadOrderStatus(new Long(ids[i]));
					if (status != null) {
						// An empty event value (the "no event" option) is stored as null.
						status.setEventId(eventIds[i].length() != 0 ? eventIds[i] : null);
						status.setName(names[i]);
						oSession.update(status);
					}
				}
			}
		}
	}

}
