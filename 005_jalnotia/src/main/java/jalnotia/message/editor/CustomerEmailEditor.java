/*
 * Servlet base for the customer e-mail window, which edits a message template held in the HTTP
 * session and then either sends it on to a preview or saves it. makeThePage takes the session
 * template, or loads one by id, and wraps the table from the subclass's MessageEditorInterface in
 * a form with a template picker and cancel and send buttons. Posts come back through doPost.
 * Choosing a template replaces the session copy in getParameters, while send and save first copy
 * the posted fields into it through constructMessageTemplate. Order and customer ride along as
 * hidden fields, so they are posted back with every form submit.
 */
package jalnotia.message.editor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.message.MessageSession;
import jalnotia.message.MessageTemplate;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Subclasses supply the field editor through getMessageEditor. The template picker, the buttons,
 * the hidden fields and the post handling for send and save are built here.
 */
public abstract class CustomerEmailEditor extends MessageEditor implements ParameterInitializer {
    //
    // Required implementations of ParameterInitializer and Adminhouse
    //

    public final static String PARAMETER_ORDER = "order";
    /**
     * The customer value is read with getString. It is URL-encoded when passed to the preview page
     * and JavaScript-escaped when placed in tab links.
     */
    public final static String PARAMETER_CUSTOMER = "customer";

    @Override
    public void initParameters(ParameterManager pm) {
        // The base registration runs first so that action, id and the template fields are known
        // before order and customer are added. Order is registered with the same code as id, and
        // both are read with getLong.
        super.initParameters(pm);

        pm.addParameter(PARAMETER_ORDER, 4);
        pm.addParameter(PARAMETER_CUSTOMER, 0);
    }

    @Override
    public int getTabSetId() {
        // The value is passed as it stands to the framework's tab handling.
        return 8;
    }

    @Override
    public String getModule(HttpServletRequest req) {
        ParameterManager parameters = new ParameterManager(this, req);

        // A nonzero order number selects the order module. An order of 0 selects crm.
        if (parameters.getLong(PARAMETER_ORDER) != 0) {
            return "order";
        } else {
            return "crm";
        }
    }

    @Override
    public void addJavaScript(Head head,
                              ParameterManager parameters,
                              HttpServletRequest req,
                              DBModel model,
                              final String lang) throws Exception {
        // doSubmit writes the page, order, action and customer inputs of the first form and
        // submits it. It therefore depends on makeThePage emitting inputs with exactly those names
        // in that form.
        head.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2").addElement(
                "function doSubmit(page,order,action, customer) {\n" +
                "  this.document.forms[0].page.value = page;\n" +
                "  this.document.forms[0].order.value = order;\n" +
                "  this.document.forms[0].action.value = action;\n" +
                " this.document.forms[0].customer.value = customer;\n" +
                "  this.document.forms[0].submit();\n" +
                "}\n"
        ));
        head.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2").setSrc(BuildConstants.getHTMLRoot() + "open.js"));
    }

    @Override
    public boolean isInMainPage() {
        return false;
    }

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The request charset has to be set before any parameter is read, so it comes ahead of
        // building the ParameterManager. Otherwise non-ASCII field values would be decoded with
        // the container default.
        req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());
        ParameterManager parameters = new ParameterManager(this, req);

        // Only send and save are handled here. Choose, cancel and any other action go straight to
        // the superclass handler.
        if (parameters.getInt(PARAMETER_ACTION) != ACTION_SEND &&
            parameters.getInt(PARAMETER_ACTION) != ACTION_SAVE) {
            super.doPost(req, res);
        } else {
            try {
                // requestType 1 makes getParameters copy the posted fields into the session
                // template. A failure is passed on, so the redirect or save below does not run.
                getParameters(req, res, null, 1);
            } catch (Exception e) {
                throw new ServletException(e);
            }
            if (parameters.getInt(PARAMETER_ACTION) != ACTION_SAVE) {
                // Send leads to the preview page. For example, order 42 and customer "a b" give
                // CustomerEmailPreview?order=42&customer=a+b. Save instead continues in the
                // superclass handler after the session template has been updated.
                res.sendRedirect("CustomerEmailPreview" + "?" + PARAMETER_ORDER + "=" + parameters.getLong(PARAMETER_ORDER) + "&" + PARAMETER_CUSTOMER + "=" + URLEncoder.encode(parameters.getString(PARAMETER_CUSTOMER), WorkspaceDefaults.getCharsetWWW()));
            } else {
                super.doPost(req, res);
            }
        }
    }

    @Override
    public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model,
    		final String lang) throws Exception {

        MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();

        MessageTemplate messageTemplate = null;

        TableTool tt = new TableTool();
        tt.setZebra(true);

        MessageEditorInterface mei = getMessageEditor();

        HttpSession session = req.getSession();
        // A template already in the session wins over the id parameter, so edits made earlier in
        // the same session are shown rather than a fresh copy from storage. With neither,
        // messageTemplate stays null and the editor renders empty fields.
        if (session.getAttribute(SESSION_KEY) != null) {
            messageTemplate = (MessageTemplate)session.getAttribute(SESSION_KEY);
        } else if (parameters.wasGiven(PARAMETER_ID) && !parameters.wasIllegal(PARAMETER_ID)) {
            messageTemplate = messageSession.loadMessageTemplate(new Long(parameters.getLong(PARAMETER_ID)));
        }

        Table table = mei.getTable(messageTemplate, parameters, model, tt, lang);

        // selection of message template
        List messageTemplates = messageSession.loadMessageTemplates();
        // The array has one slot more than the template count, for the leading "---" entry whose
        // value is the text null. For example, 3 stored templates give 4 options, with template j
        // at index j+1.
        Option[] messageOptions = new Option[messageTemplates.size() + 1];
        messageOptions[0] = new Option().setValue("null").addElement("---");
        for (int j = 0; j < messageTemplates.size(); ++j) {
            MessageTemplate current = (MessageTemplate)messageTemplates.get(j);
            // An option is preselected only when its id equals the current template's id. With no
            // template, none is selected and the browser shows the first entry.
            messageOptions[j + 1] = new Option().setValue(String.valueOf(current.getId()))
                    .addElement(Utils.htmlentities(current.getName()))
                    .setSelected (messageTemplate != null && current.getId().equals(messageTemplate.getId()));

        }
        Input submitButton = new Input("BUTTON", "sbmtBtn", "    " + getLabel("select", lang) + "    ");
        // The select button is given ACTION_CHOOSE, the action that getParameters answers by
        // loading the template picked in the id select into the session.
        submitButton.setOnClick("Submit(" + ACTION_CHOOSE + ")");

        Input cancelButton = new Input("BUTTON", "cancelBtn", "    " + getLabel("cancel_button", lang) + "    ");
        cancelButton.setOnClick("window.close()");

        Input previewButton = new Input("button", "previewBtn", "    " + getLabel("send", lang) + " / " + getLabel("preview_button", lang) + "  >>  ");
        // ACTION_SEND is the action that doPost answers by applying the posted fields to the
        // session template and redirecting to the preview.
        previewButton.setOnClick("Submit(" + ACTION_SEND + ")");

        Table buttonTable = new Table().setBorder(0)
                .setWidth("80%")
                .setAlign("center")
                .setCellSpacing(0)
                .setCellPadding(0)
                .addElement(new TR()
                        .addElement(new TD().setAlign("left").addElement(cancelButton))
                        .addElement(new TD().setAlign("right").addElement(previewButton))
                );

        // --- FORM ------------------------------------------------------------------

        Form form = new Form("MessageTemplateForm", "POST", "application/x-www-form-urlencoded")
                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                .addElement(new BR())
                    .addElement(new Select("id", messageOptions))
                    .addElement("&#160;")
                    .addElement(submitButton)
                .addElement(new BR()).addElement(new BR())
                .addElement(tt.getOuterTable(table))
                .addElement(new BR()).addElement(buttonTable)
                .addElement(new Input().setName("page").setType("HIDDEN").setValue(mei.getType() + "CustomerEmailEditor"))
                .addElement(parameters.getInput("HIDDEN", "action"))
                .addElement(parameters.getInput("HIDDEN", "order"))
                .addElement(parameters.getInput("HIDDEN", "customer"));

        // The form carries a hidden page value built from the editor type, such as
        // DefaultCustomerEmailEditor or HtmlCustomerEmailEditor. It also carries the current
        // action, order and customer, so a later post keeps them.
        return form;
    }

    @Override
    public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model, int requestType) throws Exception {
        ParameterManager parameters = new ParameterManager(this, req);

        HttpSession session = req.getSession();

        // ACTION_CHOOSE is checked before requestType is looked at. It replaces the session
        // template with the one loaded by id, which drops any edits not yet saved.
        if (parameters.getInt(PARAMETER_ACTION) == ACTION_CHOOSE) {
            MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
            MessageTemplate messageTemplate = messageSession.loadMessageTemplate(new Long(parameters.getLong(PARAMETER_ID)));
            session.setAttribute(SESSION_KEY, messageTemplate);
        } else if (requestType == 1) {
            // only when sending or saving
            if (parameters.getInt(PARAMETER_ACTION) == ACTION_SEND ||
                parameters.getInt(PARAMETER_ACTION) == ACTION_SAVE) {
                // Edits are applied to the session object in place, and the same object is stored
                // again. If no template is in the session, constructMessageTemplate receives null
                // and changes nothing.
                MessageTemplate messageTemplate = (MessageTemplate)session.getAttribute(SESSION_KEY);
                constructMessageTemplate(messageTemplate, parameters);
                session.setAttribute(SESSION_KEY, messageTemplate);
            }
        }

        return parameters;
    }

    @Override
    public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req) {
        // Builds a quoted argument list with ACTION_SAVE in the middle. For example, order 42 and
        // customer abc give '42','3', 'abc'). Both values are escaped because they sit inside
        // single-quoted JavaScript strings.
        return "'" +
               escapeJavaScriptString(parameters.getString(PARAMETER_ORDER)) +
               "','" + ACTION_SAVE + "', '" +
               escapeJavaScriptString(parameters.getString(PARAMETER_CUSTOMER)) +
               "')";
    }

    private static String escapeJavaScriptString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c == '/' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * This session attribute holds the template being edited. makeThePage and getParameters share
     * it across requests.
     */
    public static final String SESSION_KEY = "messagetemplate_insession";

    //
    // Custom part
    //

    public final static int ACTION_CANCEL = 0;
    /**
     * Send applies the posted fields to the session template, then redirects to the preview.
     */
    public final static int ACTION_SEND = 1;
    /**
     * Choose loads the template selected by id into the session.
     */
    public final static int ACTION_CHOOSE = 2;
    /**
     * Save applies the posted fields, then continues in the superclass handler.
     */
    public final static int ACTION_SAVE = 3;
}
