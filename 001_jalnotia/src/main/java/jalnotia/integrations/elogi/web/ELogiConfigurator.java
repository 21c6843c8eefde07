/*
 * A servlet admin page for the integration settings, shown as one of two cards: common settings or
 * FTP server settings. GET and POST both go through doSomething. It reads the database name and
 * language from the admin session and builds an ELogiConfiguration from that database. A hidden
 * action field decides whether the posted fields are first written into the configuration, or a
 * product-data fetch is started. Each of these first passes FormToken.controlForm. After that, the
 * page is rebuilt from the configuration and written to the response. The page holds the card
 * chosen by the settings parameter and a hidden action field that resets to 0.
 */
package jalnotia.integrations.elogi.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.integrations.elogi.ELogiConfiguration;
import jalnotia.integrations.elogi.ELogiWorker;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class ELogiConfigurator extends Adminhouse implements
    ParameterInitializer{

    public static final int GET_REQUEST = 0;
    public static final int POST_REQUEST = 1;

    /**
     * Sent back in the hidden ACTION input. The form writes 0 by default, and the transfer
     * button's onclick passes 2. doSomething acts only on ACTION_SAVE and ACTION_PRODUCT_TRANSFER.
     */
    public static final String ACTION = "action";
    public static final int ACTION_CANCEL = 0;
    public static final int ACTION_SAVE = 1;
    public static final int ACTION_PRODUCT_TRANSFER = 2;

    /**
     * Each settings table includes a hidden SETTINGS input with its own value. A post therefore
     * tells the servlet which card was submitted, and the reply shows the same card again.
     */
    public static final String SETTINGS = "settings";
    public static final int SETTINGS_COMMON = 0;
    public static final int SETTINGS_SERVER = 1;

    private static final String ELOGI_COMMON_SETTINGS =
        "systemmenu_elogi_integration_common";
    private static final String ELOGI_SERVER_SETTINGS =
        "systemmenu_elogi_integration_server";

    public ELogiConfigurator(){
    }

    /**
     * Registers every request parameter the servlet reads, each with the numeric code
     * ParameterManager expects. The names match the inputs built in makeCommonTable and
     * makeServerTable and read in update.
     */
    public void initParameters(ParameterManager pm) {
        pm.addParameter(ACTION, 1);
        pm.addParameter(SETTINGS, 1);
        pm.addParameter("elogi_in_use",
                        3);
        pm.addParameter("elogi_test",
                        3);
        pm.addParameter("elogi_language",
                        0);
        pm.addParameter("elogi_seller_id",
                        0);
        pm.addParameter("elogi_order_status_trigger_id",
                        4);
        pm.addParameter("elogi_ftp_host",
                        0);
        pm.addParameter("elogi_ftp_port",
                        0);
        pm.addParameter("elogi_ftp_user",
                        0);
        pm.addParameter("elogi_ftp_pass",
                        0);
        pm.addParameter("elogi_products_transfer",
                        0);
    }

    /** Processes the content of the page.
     * @param request the servlet request
     * @param response    the servlet response
     * @exception javax.servlet.ServletException if an input or output error
     * occurs while the servlet is handling the GET request
     * @exception java.io.IOException
     */
    @Override
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
        throws ServletException,
               IOException {
        doSomething(request, response, GET_REQUEST);
    }

    /** Processes the data of the form.
     * @param request the servlet request
     * @param response    the servlet response
     * @exception javax.servlet.ServletException if an input or output error
     * occurs while the servlet is handling the POST request
     * @exception java.io.IOException
     */
    @Override
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
        throws ServletException,
               IOException {
        doSomething(request, response, POST_REQUEST);
    }

    /**
     * Shared handler for both request types; the requestType argument is not read here. The
     * session comes from getSession with the admin role, and the configuration is rebuilt from the
     * model on every request.
     */
    public void doSomething(HttpServletRequest request,
                            HttpServletResponse response, int requestType)
        throws ServletException,IOException{

        HttpSession session = getSession(request, response, "admin", "admin");
        String database = (String) session.getAttribute("sse.admin.database");
        String lang = (String)session.getAttribute("sse.admin.lang");
        DBModel model = DBModel.getInstance(database);
        ParameterManager parameters = new ParameterManager(this,request);

        try{

            ELogiConfiguration configuration = new ELogiConfiguration(model);
            // ACTION has a single value, so at most one of the save and transfer branches runs.
            // Each checks the form token before changing anything.
            if(parameters.getInt(ACTION) == ACTION_SAVE) {
                FormToken.controlForm(request, response);
                update(parameters, configuration, model);
            }
            if(parameters.getInt(ACTION) == ACTION_PRODUCT_TRANSFER) {
                FormToken.controlForm(request, response);
                transfer(parameters, configuration, model);
            }
            // Built after update, so the returned page shows the values that were just set.
            Document doc = makeThePage(request, configuration, model,
                                       session, lang,
                                       parameters.getInt(SETTINGS));
            response.setContentType(getContentType());
            PrintWriter out = response.getWriter();
            out.println(doc.toString());
            // The timestamp is printed after the closing HTML of the document.
            out.println(timestamp());
            out.flush();
            out.close();

        }catch(Exception e){
            throw new WorkspaceExceptionWrapper(e);
        }

    }
    private Document makeThePage(HttpServletRequest request,
                                 ELogiConfiguration configuration,
                                 DBModel model,
                                 HttpSession session, String lang,
                                 int settings)
        throws Exception{

        Form form = new Form("ELogiConfigurator",
                             "POST",
                             "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.
            getCharsetWWW());

        form.addElement(FormToken.getTokenParameterHtml(request));
        // Resets the action to 0 on each rendered page. Only a submit that sets it to 1 or 2
        // triggers work on the next request.
        form.addElement(new Input("HIDDEN",ACTION,0));

        TableTool tabletool = new TableTool();
        Table t = null;
        int card = 0;
        // Any settings value other than SETTINGS_SERVER shows the common card, including 0 and
        // values that match neither constant. The card number, 1 or 2, is passed to getCardTable
        // to pick the card shown.
        switch(settings){
        case SETTINGS_SERVER :
            t = makeServerTable(configuration, tabletool, lang);
            card = 2;
            break;
        default:
            t = makeCommonTable(configuration, model,tabletool, lang);
            card = 1;
        }
        form.addElement(tabletool.getOuterTable(t));
        form.addElement(new HR());
        form.addElement(getButtonTable(lang));

        return new Document().setDoctype(new Doctype.Html40Transitional()).
            setHtml(new Html().addElement(getHead()).addElement(getBody().
            addElement(getCardTable(session,
                                    42, card, form, "system"))));

    }

    private Table makeCommonTable(ELogiConfiguration configuration,
                                  DBModel model,TableTool tabletool,
                                  String lang) throws Exception{

        Table t = tabletool.getInnerTable();

        t.addElement(new Input("HIDDEN",SETTINGS,SETTINGS_COMMON));
        t.addElement(tabletool.getHeaderRow(getLabel(ELOGI_COMMON_SETTINGS,
            lang),2));

        // Offers every ISO 639 language code from the JDK. Both the option value and its text are
        // the code itself, and the option equal to the stored language is preselected.
        String languages[] = Locale.getISOLanguages();
        Option[] languageOptions = new Option[languages.length];
        String selectedLanguage = configuration.getLanguage();
        for (int i = 0; i < languages.length; i++) {
            languageOptions[i] = new
                Option(languages[i]).addElement(languages[i]).setSelected(languages[i].equals(selectedLanguage));
        }

        OrderSession orderSession = ManagerFactoryLocator.getManagerFactory().
            getPersister().getOrderSession();
        Option[] orderStatusOptions = new Option[0];
        List handlingStatus = orderSession.findOrderStatusesByType(OrderStatus.TYPE_HANDLING);
        List paymentStatus = orderSession.findOrderStatusesByType(OrderStatus.TYPE_PAYMENT);
        // Layout for h handling statuses and p payment statuses: index 0 is "---", index 1 is the
        // handling header, indexes 2 to h+1 are handling statuses, h+2 is the payment header, and
        // h+3 to h+p+2 are payment statuses. For example, h = 2 and p = 3 gives 8 options, with
        // payment entries at 5, 6 and 7.
        orderStatusOptions = new Option[handlingStatus.size() +
            paymentStatus.size() + 3];
        orderStatusOptions[0] = new Option().setValue("null").addElement("---");
        orderStatusOptions[1] = new Option().setValue("null")
            .addElement("-- " +
                        getLabel("ORDER_HANDLING_STATUS", lang) +
                        " --");

        // When no id is stored, no option is marked selected. The browser then shows the first
        // entry, "---".
        Long selectedOrderStatusId = configuration.getOrderStatusId();
        for (int i = 0; i < handlingStatus.size(); i++) {
            OrderStatus current = (OrderStatus) handlingStatus.get(i);
            orderStatusOptions[i + 2] = new Option().setValue(String.valueOf(
                current.getId()))
                .addElement(Utils.htmlentities(current.getName()))
                .setSelected(selectedOrderStatusId != null &&
                             current.getId().equals(selectedOrderStatusId));
        }

        orderStatusOptions[handlingStatus.size() + 2] = new Option().setValue(
            "null").addElement("-- " +
                               getLabel("ORDER_PAYMENT_STATUS", lang) + " --");
        // Compared against the same configuration.getOrderStatusId() as the handling loop. At most
        // one id is stored, so that id decides the preselected option in both groups.
        Long selectedPaymentStatusId = configuration.getOrderStatusId();
        for (int i = 0; i < paymentStatus.size(); i++) {
            OrderStatus current = (OrderStatus) paymentStatus.get(i);
            orderStatusOptions[i + 3 + handlingStatus.size()] = new Option().
                setValue(String.valueOf(current.getId()))
                .addElement(Utils.htmlentities(current.getName()))
                .setSelected(selectedPaymentStatusId != null &&
                             current.getId().equals(selectedPaymentStatusId));
        }

        // A plain button whose onclick calls Submit(2). The 2 matches ACTION_PRODUCT_TRANSFER.
        Input productTransferButton = new Input();
        productTransferButton.setType("BUTTON");
        productTransferButton.setName("elogi_products_transfer");
        productTransferButton.setValue(getLabel("elogi_products_transfer", lang));
        productTransferButton.setOnClick("Submit(2);");

        t
            .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_in_use", lang)))
                        .addElement(new TD()
                                    .addElement(new Input().setType("CHECKBOX")
                        .setName("elogi_in_use").setChecked(configuration.getInUse()))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_test", lang)))
                        .addElement(new TD()
                                    .addElement(new Input().setType("CHECKBOX")
                        .setName("elogi_test").setChecked(configuration.getTest()))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_language", lang)))
                        .addElement(new TD()
                                    .addElement(new
                Select("elogi_language", languageOptions))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_seller_id", lang)))
                        .addElement(new TD()
                                    .addElement(new Input().setType("TEXT")
                                                .setName("elogi_seller_id")
                                                .setValue(Utils.htmlentities(configuration.
                getSellerID())))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_order_status_trigger_id", lang)))
                        .addElement(new TD()
                                    .addElement(new
                Select("elogi_order_status_trigger_id", orderStatusOptions))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_products_transfer", lang)))
                        .addElement(new TD()
                                    .addElement(productTransferButton)));



        return t;
    }

    private Table makeServerTable(ELogiConfiguration configuration,
                                  TableTool tabletool,String lang)
        throws Exception{

        Table t = tabletool.getInnerTable();
        // Marks the post as SETTINGS_SERVER, so update skips the checkbox branch and leaves in-use
        // and test unchanged.
        t.addElement(new Input("HIDDEN",SETTINGS,SETTINGS_SERVER));
        t.addElement(tabletool.getHeaderRow(getLabel(ELOGI_SERVER_SETTINGS,
            lang),2));
        // Values are passed through Utils.htmlentities before being placed in the value
        // attributes.
        t.addElement(new TR().addElement(new TD()
                                         .addElement(getLabel("elogi_ftp_host", lang)))
                     .addElement(new TD()
                                    .addElement(new Input().setType("TEXT")
                                                .setName("elogi_ftp_host")
                                                .setValue(Utils.htmlentities(configuration.
                getFTPHost())))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_ftp_port", lang)))
                        .addElement(new TD()
                                    .addElement(new Input().setType("TEXT")
                                                .setName("elogi_ftp_port")
                                                .setValue(Utils.htmlentities(configuration.
                getFTPPort())))))
             .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_ftp_user", lang)))
                        .addElement(new TD()
                                    .addElement(new Input().setType("TEXT")
                                                .setName("elogi_ftp_user")
                                                .setValue(Utils.htmlentities(configuration.
                getFTPUser())))))
             .addElement(new TR()
                        .addElement(new TD()
                                    .addElement(getLabel("elogi_ftp_pass", lang)))
                        .addElement(new TD()
                                    .addElement(new Input().setType("TEXT")
                                                .setName("elogi_ftp_pass")
                                                .setValue(Utils.htmlentities(configuration.
                getFTPPassword())))));

        return t;
    }

    /**
     * Writes posted values into the configuration. The text fields use wasGiven, so posting one
     * card leaves the other card's values unchanged.
     */
    private void update(ParameterManager parameters,
                        ELogiConfiguration configuration, DBModel model){

        // The checkboxes are set from the request only when the common card was posted.
        if(parameters.getInt(SETTINGS) == SETTINGS_COMMON){
            configuration.setInUse(parameters.getBoolean("elogi_in_use"));
            configuration.setTest(parameters.getBoolean("elogi_test"));
        }
        if(parameters.wasGiven("elogi_language")){
            configuration.setLanguage(parameters.getString("elogi_language"));
        }
        if(parameters.wasGiven("elogi_seller_id")){
            configuration.setSellerID(parameters.getString("elogi_seller_id"));
        }
        if(parameters.wasGiven("elogi_order_status_trigger_id")){
            // The parsed long is boxed into a Long before setOrderStatusId.
            configuration.setOrderStatusId(new Long(parameters.getLong("elogi_order_status_trigger_id")));
        }
        if(parameters.wasGiven("elogi_ftp_host")){
            configuration.setFTPHost(parameters.getString("elogi_ftp_host"));
        }
        if(parameters.wasGiven("elogi_ftp_port")){
            configuration.setFTPPort(parameters.getString("elogi_ftp_port"));
        }
        if(parameters.wasGiven("elogi_ftp_user")){
            configuration.setFTPUser(parameters.getString("elogi_ftp_user"));
        }
        if(parameters.wasGiven("elogi_ftp_pass")){
            configuration.setFTPPassword(parameters.getString("elogi_ftp_pass"));
        }

    }

    private void transfer(ParameterManager parameters,
                          ELogiConfiguration configuration, DBModel model){
        // The worker runs only when elogi_products_transfer is present in the request. It fetches
        // product data using the current database model.
        if(parameters.getString("elogi_products_transfer") != null) {
            ELogiWorker worker = new ELogiWorker();
            worker.fetchProductData(model);
        }

    }

}
