package jalnotia.sse.web.admin.settings;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.message.MessageSession;
import jalnotia.message.MessageTemplate;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Message template browser.
 */
public class MessageTemplateBrowser extends SimpleAdminServlet implements ParameterInitializer {
    
    /**
     * Both parameters are registered in initParameters and posted back as hidden fields, so every
     * submit of this form carries the module and the chosen action.
     */
    public static final String PARAMETER_ACTION = "action";
    public static final String PARAMETER_MODULE = "mdl";
    
    /**
     * ACTION_NEW is sent as the whole action value. A delete sends ACTION_DELETE, a dot and the
     * template id, e.g. "2.15" for template 15, and getParameters matches that exact string.
     */
    public static final String ACTION_NEW = "1";
    public static final String ACTION_DELETE = "2";
    
    /**
     * @param pm the parameter manager
     */
    public void initParameters(ParameterManager pm) {
        pm.addParameter(PARAMETER_ACTION, 0);
        pm.addParameter(PARAMETER_MODULE, 0);
    }
    
    /**
     * Returns the active tabset id.
     * @return the tab set id
     */
    public int getTabSetId() {
        return 5;    
    }

    /**
     * Returns the active tab id.
     * @return the tab id
     */
    public int getTabId() {
        return 2;
    }
    
    /**
     * Returns the module name.
     * @param req the request
     * @return the module name
     */
    public String getModule(HttpServletRequest req) {
        return req.getParameter(PARAMETER_MODULE);
    }
    
    /**
     * Adds javascript to a page head section. Inheriting servlets may
     * override this to add their own Javascript. All inheriting servlets
     * may use the openXXX() functions from open.js to open forms in
     * separate windows.
     * @param head the html head
     * @param parameters the parameters
     * @param req the request
     * @param model the database model
     * @param lang the active language
     * @throws Exception if something goes wrong
     */
    public void addJavaScript(Head head, 
            ParameterManager parameters,
            HttpServletRequest req,
            DBModel model,
            String lang) throws Exception {
        head.addElement(
        		new Script()
	            .setType("text/javascript")
	            .setLanguage("JavaScript1.2")
	            .setSrc(BuildConstants.getHTMLRoot() + "open.js"));        
    }
    
    /**
     * Inheriting servlet has to implement this to make the page.
     * @param parameters the parameter manager
     * @param req the request
     * @param res the response
     * @param model the database model
     * @param lang the active language
     * @return the page body element
     * @throws Exception if something goes terribly wrong
     */
    public ConcreteElement makeThePage(ParameterManager parameters,
            HttpServletRequest req,
            HttpServletResponse res,
            DBModel model,
            String lang) throws Exception {
        
        TableTool tt = new TableTool();
        tt.setZebra(true);
        // The header has three cells to line up with each row: name, modify button and delete
        // button. The two non-breaking spaces keep the button header cells from being empty.
        Table table = tt.getInnerTable().addElement(
                tt.getHeaderRow(new String[] {
                        getLabel("message_template", lang), 
                        "&#160;",
                        "&#160;"}));
        MessageSession messageSession = ManagerFactoryLocator
	        .getManagerFactory().getPersister().getMessageSession();
        List list = messageSession.loadMessageTemplates();
        for (int i = 0; i < list.size(); i++) {
        	MessageTemplate current = (MessageTemplate) list.get(i);
            Input deleteButton = new Input("BUTTON", "delBtn", getLabel(
                    "delete_button", lang));
            // The confirmation label goes inside a single-quoted JavaScript string, so its
            // apostrophes are escaped first. For example, a label containing it's becomes it\'s;
            // without this the onclick script would break.
            deleteButton.setOnClick("javascript:if (confirm('"
                    + Utils.replace(getLabel(
                            "confirm_message_template_removal", lang), "'",
                            "\\'")
            		+ "')) {Submit('" 
            		+ ACTION_DELETE 
            		+ "." 
            		+ current.getId() + "')}");
            Input modifyButton = new Input("BUTTON", "mdfBtn", getLabel(
                    "modify_button", lang));
            // The editor opens in a separate 700 by 600 window through openSimpleWindow from
            // open.js, which addJavaScript puts in the page head.
            modifyButton.setOnClick("openSimpleWindow('message_template_editor', "
                    + "'DefaultMessageTemplateEditor?id="
                    + current.getId() + "', 700, 600)");
            // The stored name is HTML-escaped so that markup characters in a template name show as
            // text in the cell.
            TR row = tt.getRow().addElement(
            		new TD().addElement(Utils.htmlentities(current.getName())))
                    .addElement(new TD().addElement(modifyButton))
                    .addElement(new TD().addElement(deleteButton));
            table.addElement(row);
        }
        
        Input newButton = new Input("BUTTON", "new", getLabel("new_button",
                lang));
        newButton.setOnClick("Submit(" + ACTION_NEW + ")");
        // The form posts back to this servlet. The token written at the end is checked by
        // FormToken.controlForm in getParameters before any change is made.
        return new Form("MessageTemplateBrowser",
                "POST",
                "application/x-www-form-urlencoded")
                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                .addElement(new org.apache.ecs.html.BR())
                .addElement(tt.getOuterTable(table))
                .addElement(new org.apache.ecs.html.BR())
                .addElement(newButton)
                .addElement(parameters.getInput("HIDDEN", PARAMETER_MODULE))
                .addElement(parameters.getInput("HIDDEN", PARAMETER_ACTION))
                .addElement(FormToken.getTokenParameterHtml(req));
    }
    
    /**
     * Inheriting servlet has to implement this to read the parameters.
     * @param req the request
     * @param res the response
     * @param model the database model
     * @param requestType the request type
     * @return the parameter manager
     * @throws Exception if something goes terribly wrong
     */
    public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res,
            DBModel model, int requestType) throws Exception {
        
        ParameterManager parameters = new ParameterManager(this, req);
        // request type 1 is a form submit
        if (requestType == POST_REQUEST) {
            // The token check runs before any template is created or deleted.
            FormToken.controlForm(req, res);
            if (parameters.getString(PARAMETER_ACTION).equals(ACTION_NEW)) {
            	MessageSession messageSession = ManagerFactoryLocator
            	.getManagerFactory().getPersister().getMessageSession();
            	// Every new template gets the same placeholder name; clicking new twice gives two
            	// templates both named "UNNAMED".
            	MessageTemplate messageTemplate = new MessageTemplate();
            	messageTemplate.setName("UNNAMED");
            	messageSession.save(messageTemplate);
            } else {
            	MessageSession messageSession = ManagerFactoryLocator
                .getManagerFactory().getPersister().getMessageSession();
		        // The posted action is compared with "2." plus the id of each template loaded now,
		        // so only an existing template can be deleted. An unknown or stale id deletes
		        // nothing.
		        List messageTemplates = messageSession.loadMessageTemplates();
		        for (int i = 0; i < messageTemplates.size(); i++) {
		            MessageTemplate current = (MessageTemplate) 
		                messageTemplates.get(i);
		            if (parameters.getString(PARAMETER_ACTION).equals(
		                    ACTION_DELETE + "." + current.getId())) {
		                messageSession.delete(current);
		            }
		        }
            }
        }
        return parameters;
    }

}
