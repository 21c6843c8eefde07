/*
 * A servlet page for editing the Procountor settings that a ProcountorConfiguration holds for the
 * database named in the admin session. GET and POST both go through doSomething, which builds the
 * configuration each time. When the posted action equals ACTION_SAVE, it checks the form token and
 * copies the submitted fields into the configuration. In every case it then renders the form from
 * the configuration's current values and writes it with a timestamp. The form posts back to this
 * page with a hidden action field that starts at ACTION_CANCEL.
 */
package jalnotia.integrations.procountor.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;
import org.apache.ecs.html.UL;

import jalnotia.integrations.procountor.ProcountorConfiguration;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Procountor configuration page.
 */
public class ProcountorConfigurator extends Adminhouse
    implements ParameterInitializer
{
    // Request types
    public static final int GET_REQUEST = 0;
    /**
     * Request type codes passed both to ParameterManager.addParameter and to doSomething.
     */
    public static final int POST_REQUEST = 1;

    // Parameters

    // Procountor id
    private static final String ID = "id";
    // Procountor key
    private static final String SECRET_KEY = "key";
    // Template for login page
    private static final String TEMPLATE = "template";
    // Submit button label for login page
    private static final String SUBMIT_LABEL = "submit_label";
    // Error message displayed when user id is already in use
    private static final String ERROR_MESSAGE = "error_message";
    // E-invoice address
    private static final String E_INVOICE_ADDRESS = "e_invoice_address";
    
    // Action to be taken: save changes or just return?
    public static final String ACTION = "action";
    /**
     * Values of the action field: only ACTION_SAVE triggers update, and the hidden field is
     * rendered as ACTION_CANCEL, so a post that leaves it unchanged saves nothing.
     */
    public static final int ACTION_CANCEL = 0;
    public static final int ACTION_SAVE = 1;


    /**
     * Registers every form field with a request type; all fields except ACTION use GET_REQUEST.
     */
    public void initParameters(ParameterManager pm)
    {
        pm.addParameter(SECRET_KEY, GET_REQUEST);
        pm.addParameter(ID, GET_REQUEST);
        pm.addParameter(TEMPLATE, GET_REQUEST);
        pm.addParameter(SUBMIT_LABEL, GET_REQUEST);
        pm.addParameter(ERROR_MESSAGE, GET_REQUEST);
        pm.addParameter(E_INVOICE_ADDRESS, GET_REQUEST);
        pm.addParameter(ACTION, POST_REQUEST);
    }


    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        doSomething(req, res, GET_REQUEST);
    }


    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        doSomething(req, res, POST_REQUEST);
    }


    public void doSomething(HttpServletRequest req, HttpServletResponse res,
                            int requestType)
        throws ServletException, IOException
    {
        HttpSession session = getSession(req, res, "admin", "admin");
        // The database name selects the DBModel and the configuration, and lang selects the labels
        // on the page.
        String database = (String)session.getAttribute("sse.admin.database");
        String lang = (String)session.getAttribute("sse.admin.lang");
        DBModel model = DBModel.getInstance(database);
        
        ParameterManager parameters = new ParameterManager(this, req);
        
        try
        {
            ProcountorConfiguration configuration =
                new ProcountorConfiguration(model);
            
            // Saving happens only on this branch; any other action value just redisplays the
            // stored settings.
            if (parameters.getInt(ACTION) == ACTION_SAVE)
            {
                // The token check runs before any setter, pairing with the token field that
                // makeThePage puts in the form.
                FormToken.controlForm(req, res);
            
                // save the submitted configuration
                update(parameters, configuration);
            }
            
            // Built after update, so after a save the page shows the values that were just
            // submitted.
            Document document = makeThePage(req, configuration, session, lang);
            
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            out.println(document.toString());
            out.println(timestamp());

            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            // Any failure, including a failed token check or a failed write, reaches the container
            // as a WorkspaceExceptionWrapper.
            throw new WorkspaceExceptionWrapper(e);
        }
    }


    private void update(ParameterManager parameters,
                        ProcountorConfiguration configuration)
    {
        configuration.setSecretKey(parameters.getString(SECRET_KEY));
        configuration.setProcountorId(parameters.getString(ID));
        configuration.setLoginTemplate(parameters.getString(TEMPLATE));
        configuration.setSubmitLabel(parameters.getString(SUBMIT_LABEL));
        configuration.setUserIdInUseMessage(parameters.getString(ERROR_MESSAGE));
        // The address is taken only while sale invoices are enabled, matching makeThePage, which
        // shows that field only then; otherwise the stored address is not touched.
        if (configuration.isSendSaleInvoices())
        {
            configuration
                .setEInvoiceAddress(parameters.getString(E_INVOICE_ADDRESS));
        }
    }


    private Document makeThePage(
        HttpServletRequest req,
        ProcountorConfiguration configuration,
        HttpSession session,
        String lang)
    {
        // Posts form-encoded data back to the ProcountorConfigurator action, with the accepted
        // charset taken from WorkspaceDefaults.
        Form form = new Form("ProcountorConfigurator", "POST",
                             "application/x-www-form-urlencoded")
            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
        
        // Hidden token that FormToken.controlForm checks when the form is saved.
        form.addElement(FormToken.getTokenParameterHtml(req));
        // Starts at ACTION_CANCEL, so saving needs the action value to be changed before the form
        // is posted.
        form.addElement(new Input("HIDDEN", ACTION, ACTION_CANCEL));
        
        form.addElement(new Table().setWidth("80%")
            .addElement(new TR().addElement(new TD().addElement(
                "" + getLabel("procountor_description", lang))))
            );
        form.addElement(new BR());
        form.addElement(new BR());
        
        form.addElement("" + getLabel("procountor_user_id", lang));
        form.addElement(new BR());
        // Stored values are escaped with htmlentities before they go into the value attributes, so
        // quotes or angle brackets in them stay inside the field.
        form.addElement(
            new Input("TEXT", ID,
                      Utils.htmlentities(configuration.getProcountorId()))
                .setSize(60));
        form.addElement(new BR());

        form.addElement("" + getLabel("procountor_secret_key", lang));
        form.addElement(new BR());
        form.addElement(
            new Input("TEXT", SECRET_KEY,
                      Utils.htmlentities(configuration.getSecretKey()))
                .setSize(60));
        form.addElement(new BR());
        
        // Same condition as in update, so the field appears exactly when a posted value for it
        // would be saved.
        if (configuration.isSendSaleInvoices())
        {
            form.addElement("" + getLabel("procountor_einvoice_address", lang));
            form.addElement(new BR());
            form.addElement(
                new Input("TEXT", E_INVOICE_ADDRESS,
                          Utils.htmlentities(configuration.getEInvoiceAddress())));
            form.addElement(new BR());
        }

        form.addElement(new BR());
        form.addElement(new BR());
        
        TableTool tabletool = new TableTool();
        Table inner = tabletool.getInnerTable();

        inner.addElement(tabletool.getHeaderRow(
            "" + getLabel("procountor_login_page_settings", lang), 1));

        TD td = new TD();
        td.addElement("" + getLabel("procountor_submit_label", lang));
        td.addElement(new BR());
        td.addElement(
            new Input("TEXT", SUBMIT_LABEL,
                      Utils.htmlentities(configuration.getSubmitLabel()))
                .setSize(60));
        td.addElement(new BR());

        td.addElement("" + getLabel("procountor_error_message", lang));
        td.addElement(new BR());
        td.addElement(
            new Input("TEXT", ERROR_MESSAGE,
                      Utils.htmlentities(configuration.getUserIdInUseMessage()))
                .setSize(60));
        td.addElement(new BR());

        td.addElement("" + getLabel("procountor_login_template", lang));
        td.addElement(new BR());

        // The login template textarea is 10 rows by 80 columns, and its content is escaped like
        // the text inputs.
        TextArea template = new TextArea(TEMPLATE, 10, 80);
        td.addElement(template.addElement(Utils.htmlentities(configuration.getLoginTemplate())));
        td.addElement(new BR());
        td.addElement(new B(getLabel("text_transformations", lang) + ':'));
        // Each label is a MessageFormat pattern whose {0} is replaced by the placeholder name.
        // Example: the pattern "{0} marks the form start" becomes "$FORM_START$ marks the form
        // start".
        td.addElement(new UL()
            .addElement(new LI(MessageFormat.format(
                "" + getLabel("procountor_replaced_with_form_start", lang),
                new String[] { "$FORM_START$" })))
            .addElement(new LI(MessageFormat.format(
                "" +getLabel("procountor_replaced_with_form_end", lang),
                new String[] { "$FORM_END$" })))
            .addElement(new LI(MessageFormat.format(
                "" +getLabel("procountor_replaced_with_name_field", lang),
                new String[] { "$NAME$" })))
            .addElement(new LI(MessageFormat.format(
                "" +getLabel("procountor_replaced_with_password_field", lang),
                new String[] { "$PASSWORD$" })))
            .addElement(new LI(MessageFormat.format(
                "" +getLabel("procountor_replaced_with_submit_field", lang),
                new String[] { "$SUBMIT$" })))
            .addElement(new LI(MessageFormat.format(
                "" +getLabel("procountor_replaced_with_error_message", lang),
                new String[] { "$IN_USE_MESSAGE$" }))));

        inner.addElement(new TR().addElement(td));

        // The header row and the settings cell are wrapped in the TableTool outer table before
        // being added to the form.
        form.addElement(tabletool.getOuterTable(inner));

        form.addElement(new HR());
        form.addElement(getButtonTable(lang));
        
        // The form is placed inside getCardTable within an HTML 4.0 Transitional document, which
        // doSomething then prints.
        return
            new Document()
                .setDoctype(new Doctype.Html40Transitional())
                .setHtml(
                    new Html()
                        .addElement(getHead())
                        .addElement(getBody().addElement(
                            getCardTable(session, 4, 1, form, "system"))));
    }
}
