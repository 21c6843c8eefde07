/*
 * Admin page that lists every stored MessageEvent as a table row pairing a message template with
 * an event key, and lets the user add, save, delete or cancel. makeThePage renders the rows and
 * buttons into a form whose hidden action field carries the chosen action code. On a POST,
 * getParameters applies that action through the MessageSession. Row field names built in
 * makeThePage are rebuilt in getParameters to read each row back. Both methods fetch the session
 * from ManagerFactoryLocator on every call.
 */
package jalnotia.sse.web.admin.settings;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.event.Event;
import jalnotia.message.MessageEvent;
import jalnotia.message.MessageSession;
import jalnotia.message.MessageTemplate;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class MessageEventMapping extends SimpleAdminServlet implements ParameterInitializer {
	
	public static final String PARAMETER_ACTION = "action";
	public static final String PARAMETER_MODULE = "mdl";
	public static final String PARAMETER_EVENT_KEY = "event_key";
	public static final String PARAMETER_MESSAGE_TEMPLATE_ID = "message_template_id";
	
	/**
	 * These codes travel as the value of the action parameter; a delete request appends the row's
	 * event id to ACTION_DELETE as text, so its value is none of these four numbers.
	 */
	public static final int ACTION_CANCEL = 0;
	public static final int ACTION_SAVE = 1;
	public static final int ACTION_NEW = 2;
	public static final int ACTION_DELETE = 3;
	
	public void initParameters(ParameterManager pm) {
		pm.addParameter(PARAMETER_ACTION, 1);
		pm.addParameter(PARAMETER_MODULE, 0);
	}
	
	public int getTabSetId() {
		return 5;
	}
	
    public int getTabId() {
        return 1;
    }
    
    /**
     * Returns the raw mdl request parameter, which is null when the request carries none.
     */
    public String getModule(HttpServletRequest req) {
        return req.getParameter(PARAMETER_MODULE);
    }
    
    public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res,
            DBModel model, String lang) throws Exception {

		// create table
		TableTool tt = new TableTool();
		tt.setZebra(true);
		Table eventTable = tt.getInnerTable()
			.addElement(tt.getHeaderRow(
					new String[] {getLabel("workspace_message", lang), getLabel("workspace_event", lang), "&#160;" }
			));

		// get message events
		MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
		List messageEvents = messageSession.loadMessageEvents();

		// get possible values
		String[] events = Event.getAllEvents();
		List messageTemplates = messageSession.loadMessageTemplates();
		
		MessageEvent messageEvent;
		MessageTemplate messageTemplate;
		Option[] eventOptions;
		Option[] messageTemplateOptions;
		// One row per stored event; both option arrays are rebuilt for every row because each row
		// marks its own selection.
		for (int i = 0; i < messageEvents.size(); i++) {
			messageEvent = (MessageEvent) messageEvents.get(i);
			messageTemplate = messageEvent.getMessageTemplate();
			// Each array is one slot larger than the choices so that index 0 can hold the "---"
			// entry, whose value "null" later makes the template id unparsable; for example, 3
			// templates give an array of 4 with the templates at indexes 1 to 3.
			eventOptions = new Option[events.length + 1];
			messageTemplateOptions = new Option[messageTemplates.size() + 1];
			
			// add choose option
			eventOptions[0] = new Option().setValue("null").addElement("---");
			messageTemplateOptions[0] = new Option().setValue("null").addElement("---");
			
			// add message event options
			String event;
			for (int j = 0; j < events.length; j++) {
				event = events[j];
				eventOptions[j + 1] = new Option().setValue(Utils.htmlentities(event))
					.addElement(getLabel("event_" + event, lang))
					.setSelected(event.equals(Utils.htmlentities(messageEvent.getKey())));
			}
			MessageTemplate messageTemp;
			for (int j = 0; j < messageTemplates.size(); j++) {
				messageTemp = (MessageTemplate) messageTemplates.get(j);
				// For a row without a template the null check marks no option as selected, so the
				// browser shows the first one, "---".
				messageTemplateOptions[j + 1] = new Option().setValue(String.valueOf(messageTemp.getId()))
					.addElement(Utils.htmlentities(messageTemp.getName()))
					.setSelected(messageTemplate != null && messageTemp.getId().equals(messageTemplate.getId()));
			}
			
			Input deleteButton = new Input("BUTTON", "dltBtn", getLabel("delete_button", lang));
			// The label sits inside a single-quoted JavaScript string, so its apostrophes are
			// escaped; string concatenation puts ACTION_DELETE in front of the id as text, so
			// event 12 gives Submit(312).
			deleteButton.setOnClick("javascript:if (confirm('" 
				+ Utils.replace(getLabel("confirm_message_sending_setting_removal", lang), "'", "\\'") + "')) {Submit("
				+ ACTION_DELETE + messageEvent.getId() + ")}");
			
			// Field names are prefixed with the event id, for example 12.message_template_id and
			// 12.event_key, and getParameters rebuilds them the same way.
			TR row = tt.getRow()
				.addElement(new TD().setAlign("right").
						addElement(new Select(messageEvent.getId() + "." + PARAMETER_MESSAGE_TEMPLATE_ID, messageTemplateOptions)))
				.addElement(new TD().addElement(new Select(messageEvent.getId() + "." + PARAMETER_EVENT_KEY, eventOptions)))
				.addElement(new TD().addElement(deleteButton));
			eventTable.addElement(row);
		}
		
		Input btnNew = new Input("BUTTON", "nwBtn", getLabel("new_button", lang));
		btnNew.setOnClick("Submit(" + ACTION_NEW + ")");
		Input btnOk = new Input("BUTTON", "okBtn", getLabel("ok_button", lang));
		btnOk.setOnClick("Submit(" + ACTION_SAVE + ")");
		Input btnCancel = new Input("BUTTON", "cnclBtn", getLabel("cancel_button", lang));
		btnCancel.setOnClick("Submit(" + ACTION_CANCEL + ")");
		Table buttons = new Table().setWidth("100%").addElement(new TR()
			.addElement(new TD().addElement(btnNew))
			.addElement(new TD().setAlign("right")
					.addElement(btnOk)
					.addElement("&#160;")
					.addElement(btnCancel)));
		
		return new Form("MessageEventMapping", "POST", "application/x-www-form-urlencoded")
		.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
		.addElement(new BR())
		.addElement(tt.getOuterTable(eventTable))
		.addElement(new BR())
		.addElement(buttons)
		.addElement(parameters.getInput("HIDDEN", PARAMETER_MODULE))
		.addElement(parameters.getInput("HIDDEN", PARAMETER_ACTION))
		.addElement(FormToken.getTokenParameterHtml(req));
    }
    
    public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model,
			int requestType) throws Exception {
		
		ParameterManager parameters = new ParameterManager(this, req);
		// Cancel and non-POST requests change nothing; any other POST first goes through
		// FormToken.controlForm before a row is created, updated or deleted.
		if (requestType == POST_REQUEST && parameters.getInt(PARAMETER_ACTION) != ACTION_CANCEL) {
			FormToken.controlForm(req, res);
			if (parameters.getInt(PARAMETER_ACTION) == ACTION_NEW) {
				MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
				MessageEvent messageEvent = new MessageEvent();
				// New saves a blank MessageEvent, which shows up on the next render as an extra
				// row with no template chosen.
				messageSession.save(messageEvent);
			} else {
				// Save and delete share this branch: read as a number, a delete value such as 312
				// is neither 0 nor 2, so it lands here, and each row is then either deleted or
				// updated from its own fields.
				MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
				List messageEvents = messageSession.loadMessageEvents();
				MessageEvent messageEvent;
				String eventKey;
				Long messageTemplateId;
				for (int i = 0; i < messageEvents.size(); i++) {
					try {
						messageEvent = (MessageEvent) messageEvents.get(i);
						// delete action
						if (req.getParameter("action").equals(ACTION_DELETE + "" + messageEvent.getId())) {
							// The match is on the raw action string, so only the row whose id
							// completes the delete code is removed; every other row is still saved
							// from the form in the same pass.
							messageSession.delete(messageEvent);
						} else {
							eventKey = req.getParameter(messageEvent.getId().toString() + "."
									+ PARAMETER_EVENT_KEY);
							messageTemplateId = new Long(req.getParameter(messageEvent.getId()
									.toString() + "." + PARAMETER_MESSAGE_TEMPLATE_ID));
							MessageTemplate messageTemplate = messageSession.loadMessageTemplate(messageTemplateId);
							// If no template loads for the given id, the row is left untouched,
							// including its event key, because both setters run only inside this
							// check.
							if (messageTemplate != null) {
								messageEvent.setMessageTemplate(messageTemplate);
								messageEvent.setKey(eventKey);
								messageSession.update(messageEvent);
							}
						}
					} catch (NumberFormatException nfe) {
						// rows without a selected message template are skipped
					}
				}
			}
		}
		return parameters;
	}
}
