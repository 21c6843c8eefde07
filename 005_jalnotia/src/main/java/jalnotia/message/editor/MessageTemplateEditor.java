package jalnotia.message.editor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Table;

import jalnotia.message.MessageSession;
import jalnotia.message.MessageTemplate;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Editor object for the message template window
 **/
public abstract class MessageTemplateEditor extends MessageEditor {

    /****************************************************************************
     * VARIABLES
     ****************************************************************************/

    /**
     * Module parameter
     */
    public static final String PARAMETER_MODULE = "mdl";


    /**
     * Action for nothing
     */
    public final static int ACTION_CANCEL = 0;

    /**
     * Action for saving
     */
    public final static int ACTION_SAVE = 1;

    /*****************************************************************************
     * METHODS
     *****************************************************************************/

    /**
     * Initializes the parameters
     *
     * @param pm the ParameterManager
     */
    public void initParameters(ParameterManager pm) {
        // The module parameter is registered here so that makeThePage can echo it back as a hidden
        // form field.
        super.initParameters(pm);
        pm.addParameter(PARAMETER_MODULE, 0);
    }

    /**
     * Returns the tab set id, needed for tabhandler
     *
     * @return the tab set id
     */
    public int getTabSetId() {
        return 9;
    }

    /**
     * Returns the module
     *
     * @param req the HttpServletRequest
     * @return the module
     */
    public String getModule(HttpServletRequest req) {
        // Always "order", whatever the request holds.
        return "order";
    }

    /**
     * Returns if tab is in the main window or in child window
     *
     * @return true if tab is in the main window, else false
     */
    public boolean isInMainPage() {
        // The editor opens in a child window, which is why the cancel button in makeThePage runs
        // window.close().
        return false;
    }

    /**
     * Adds java script to the given html head element
     *
     * @param head          the html head element to were script is added
     * @param parameters    the parameters
     * @param req           the request of the page
     * @param model         the model for the page
     * @param lang          the selected language
     * @throws Exception    if a problem occurs
     */
    public void addJavaScript(Head head, ParameterManager parameters, HttpServletRequest req, DBModel model, String lang)
            throws Exception {
        // doSubmit relies on the hidden fields page, id and action that makeThePage puts in the
        // first form of the document. It always sets action to ACTION_SAVE, so every doSubmit
        // submission saves through getParameters.
        head.addElement(new Script()
                .setType("text/javascript")
                .setLanguage("JavaScript1.2")
                .addElement(
                    "function doSubmit(page,id) {\n" +
                    "  this.document.forms[0].page.value = page;\n" +
                    "  this.document.forms[0].id.value = id;\n" +
                    "  this.document.forms[0].action.value = " + ACTION_SAVE + ";\n" +
                    "  this.document.forms[0].submit();\n" +
                    "}\n"
            )
        );
    }

    /**
     * Makes the given page with given parameters
     *
     * @param parameters              the parameters
     * @param req                     the request
     * @param res                     the response
     * @param model                   the model
     * @param lang                    the tab language
     * @return the table that is created
     * @throws Exception if an exception occurs
     */
    public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res,
                                       DBModel model, String lang)
        throws Exception {

        // With no id, or an id that fails to parse, nothing is drawn and the method returns null.
        if (parameters.wasGiven("id") && !parameters.wasIllegal("id")) {
            // a message tempate is selected
            MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
            // The template is loaded fresh by id on every render, so the page shows whatever is
            // stored at that moment.
            MessageTemplate messageTemplate =
                    messageSession.loadMessageTemplate(new Long(parameters.getLong("id")));

            // prepare inner table layout
            TableTool tt = new TableTool();
            tt.setZebra(true);

            // get message editor table
            MessageEditorInterface mei = getMessageEditor();
            // The concrete subclass chooses the editor through getMessageEditor, and that editor
            // builds the inner rows.
            Table table = mei.getTable(messageTemplate, parameters, model, tt, lang);

            // form tag
            Form form = new Form("MessageTemplateForm", "POST", "application/x-www-form-urlencoded")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                    .addElement(new BR())
                    .addElement(tt.getOuterTable(table).setWidth("98%"))
                    .addElement(new BR())
                    .addElement(getButtonTable(null, "window.close()", lang))
                    .addElement(new Input().setName("page").setValue(mei.getType() + "MessageTemplateEditor").setType("HIDDEN"))
                    .addElement(parameters.getInput("HIDDEN", PARAMETER_MODULE))
                    .addElement(parameters.getInput("HIDDEN", "action"))
                    .addElement(parameters.getInput("HIDDEN", "id"))
                    .addElement(FormToken.getTokenParameterHtml(req));

            // The hidden page value joins the editor type with a fixed suffix, e.g. "Plain" gives
            // "PlainMessageTemplateEditor". The hidden action, id and module fields carry their
            // current values into the next POST. The token is checked by FormToken.controlForm in
            // getParameters.
            return form;
        } else {
            return null;
        }
    }

    /**
     * Get the parameter manager related to this page
     *
     * @param req the request
     * @param res the response
     * @param model the model
     * @param requestType the type of the request, one of (DOGET,DOPOST)
     * @return the parameter object
     * @throws Exception if an exception occurs
     */
    public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model,
                                          int requestType)
        throws Exception {
        // create the ParameterManager object from the given request
        ParameterManager parameters = new ParameterManager(this, req);

        // A request type of 1 is treated as a POST. Only a POST can change data, and its form
        // token is checked before any update happens.
        if (requestType == 1) {
            FormToken.controlForm(req, res);

            // if post, check the action
            if (parameters.getInt("action") != ACTION_CANCEL) {
                // Any action value other than ACTION_CANCEL (0) saves. The update also needs a
                // valid id, otherwise the POST just falls through.
                if (parameters.wasGiven("id") && !parameters.wasIllegal("id")) {
                    // load current message tempate
                    MessageSession messageSession =
                            ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
                    // The stored template is reloaded and overwritten with the posted values. The
                    // form supplies the fields, not the object.
                    MessageTemplate messageTemplate =
                            messageSession.loadMessageTemplate(new Long(parameters.getLong("id")));

                    // update values and save
                    constructMessageTemplate(messageTemplate, parameters);
                    // Save happens while the parameters are built, before the page for this
                    // request is rendered.
                    messageSession.update(messageTemplate);
                }
            }
        }
        return parameters;
    }

    /**
     * Returns the tab link parameters
     *
     * @param parameters the parameters
     * @param model the model
     * @param req the request
     * @return the tab link parameter string
     */
    public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req) {
        // Only the tail of a call expression is returned, e.g. id 42 gives "'42')". The caller
        // must supply the opening parenthesis and quote.
        return "'" + parameters.getLong("id") + "')";
    }
}
