/*
 * Renders an admin settings form for the payment method that the provider returns for "sampo", and
 * writes the submitted values into that method's parameter map. Both GET and POST reach doGet. On
 * POST it first passes the wrapped request to doPost(ParameterManager, DBModel), which edits the
 * map returned by Payment.getParameters() in place. It then reads the map again to prefill the
 * form. Request names map to map keys as follows: knro to KNRO, check_key to CHECK_KEY,
 * payment_language to lng, and CHECK_TRANSACTION to itself. The form posts back to P624 and
 * carries a hidden action field, which doPost checks before changing anything.
 */
package jalnotia.sse.web.admin.settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * P624 paymentmethod Sampo
 *
 */
public class P624 extends Adminhouse implements ParameterInitializer {

    private static Logger logger = Logger.getLogger(P624.class);

    /**
     * Gates saving: doPost changes the map only when this field reads as the integer 1. The form
     * renders it as a hidden input with an empty value.
     */
    static final String ACTION = "action";

    /**
     * Request name of the field that doPost stores under the map key "KNRO". The two spellings
     * differ, so a change to one must be matched in the other.
     */
    static final String KNRO = "knro";

    static final String DESCRIPTION = "description";

    /**
     * Request name for the check key input, which is kept in the map under "CHECK_KEY".
     */
    static final String CHECK_KEY = "check_key";

    /**
     * doGet reads the map through this constant, while doPost writes the literal
     * "CHECK_TRANSACTION". Changing the value here would stop the form from showing the stored
     * value.
     */
    static final String CHECK_TRANSACTION = "CHECK_TRANSACTION";

    /**
     * Name of the language select. Its chosen option value is stored under the map key "lng",
     * which getLanguage reads back.
     */
    static final String PAYMENT_LANGUAGE = "payment_language";

    /**
     * Name given to the select built by getVersionSelect.
     */
    private static final String PAYMENT_VERSION = "version";

    /**
     * Initialize parameters
     */
    public void initParameters(ParameterManager pm) {
        // Registers every name that doPost later reads through getInt or getString on the
        // ParameterManager that doGet builds. ACTION is registered with 1 and the others with 0.
        pm.addParameter(ACTION, 1);
        pm.addParameter(KNRO, 0);
        pm.addParameter(DESCRIPTION, 0);
        pm.addParameter(CHECK_KEY, 0);
        pm.addParameter(PAYMENT_LANGUAGE, 0);
        pm.addParameter(CHECK_TRANSACTION, 0);
    }

    /**
     * Builds the payment_language select with options 1 Suomi, 2 Svenska and 3 English, and marks
     * the option whose value equals the map's "lng" entry. Example: lng "2" marks Svenska. A
     * missing or other value marks none, so the browser shows Suomi, the first option.
     */
    Select getLanguage(Map<String, String> parameters) {
        String language = parameters.get("lng");
        // Each comparison puts the literal first, so a null lng leaves the option unmarked instead
        // of throwing.
        Select select = new Select().setName(PAYMENT_LANGUAGE).addElement(new Option().setValue("1")
                                                                                      .setSelected("1".equals(
                        language)).addElement("Suomi"))
                                    .addElement(new Option().setValue("2")
                                                            .setSelected("2".equals(language)).addElement("Svenska"))
                                    .addElement(new Option().setValue("3")
                                                            .setSelected("3".equals(language)).addElement("English"));

        return select;
    }

    /**
     * POST runs the same code as GET. doGet tells the two apart through req.getMethod().
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
                throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {
        // The session supplies the admin language used by every getLabel and getButtonTable call
        // below. It is null when the attribute is not set.
        HttpSession session = getSession(req, res, "payment", "payment");
        String lang = (String) session.getAttribute("sse.admin.lang");
        Payment pay = null;
        Map<String, String> parameters = new HashMap<String, String>();
        // Wraps the request so the fields registered in initParameters can be read by name and
        // type.
        ParameterManager reqParameters = new ParameterManager(this, req);

        // Set before getWriter, because the servlet API applies a charset from the content type
        // only if it is set before the writer is obtained.
        res.setContentType(getContentType());

        PrintWriter out = res.getWriter();

        // a POST stores the submitted values before the form is shown again
        if (req.getMethod().equals("POST")) {
            // Runs before the lookup below, so the form is filled from the map after the change.
            // It passes a null DBModel.
            doPost(reqParameters, null);
        }

        try {
            // If the lookup throws, the error is only logged and the page still renders, with
            // every field empty.
            PaymentProvider pp = PaymentProvider.getInstance(null);
            pay = pp.getPaymentMethod("sampo", "");
        } catch (Exception e) {
            logger.error("Cant initialize SampoPayment method", e);
        }

        // Without a payment or a map, the local empty HashMap stays in place, so every get below
        // returns null.
        if (pay != null && pay.getParameters() != null) {
            parameters = pay.getParameters();
        }

        // Each text input is prefilled from the map key that doPost writes. The value goes through
        // TextUtils.getNullAsEmpty and then Utils.htmlentities. The CHECK_TRANSACTION box has size
        // and maxlength 6, but doPost stores whatever length arrives.
        Element content = new BR().addElement(new Table().setBorder(0)
                                                         .addElement(new TR()
                                     .addElement(new TD().setColSpan(2)
                                                         .addElement(getLabel("sampo_knro",
                                                                              lang))
                                                         .addElement(new BR())
                                                         .addElement(new Input(
                                                                              "TEXT",
                                                                              KNRO,
                                                                              Utils.htmlentities(TextUtils.getNullAsEmpty(parameters
                                                                                                           .get("KNRO"))))
                                                                             .setSize(
                                                                              25))))
                                                         .addElement(new TR()
                                     .addElement(new TD().setColSpan(2)
                                                         .addElement(getLabel("sampo_check_key",
                                                                              lang))
                                                         .addElement(new BR())
                                                         .addElement(new Input(
                                                                              "TEXT",
                                                                              CHECK_KEY,
                                                                              Utils.htmlentities(TextUtils.getNullAsEmpty(parameters
                                                                                                           .get("CHECK_KEY"))))
                                                                             .setSize(
                                                                              60))))
                                                         .addElement(new TR()
                                     .addElement(new TD().addElement(getLabel("sampo_language",
                                                                              lang))
                                                         .addElement(new BR())
                                                         .addElement(
                                     getLanguage(parameters))))
                                                         .addElement(new TR()
                                     .addElement(new TD().setColSpan(2)
                                                         .addElement(getLabel("sampo_checktransaction",
                                                                              lang))
                                                         .addElement(new BR())
                                                         .addElement(new Input(
                                                                              "TEXT",
                                                                              CHECK_TRANSACTION,
                                                                              Utils.htmlentities(TextUtils.getNullAsEmpty(parameters
                                                                                                           .get(
                                                                                  CHECK_TRANSACTION))))
                                                                             .setSize(
                                                                              6)
                                                                             .setMaxlength(
                                                                              6)))))
                                                         .addElement(new HR())
                                                         .addElement(getButtonTable(lang));

        // The form posts back to P624 in the configured web charset. The hidden action input comes
        // after the card table.
        Html html = new Html().addElement(getHead())
                              .addElement(getBody()
                                          .addElement(new Form("P624", "POST",
                                                               "application/x-www-form-urlencoded")
                                                      .setAcceptCharset(
                                                       WorkspaceDefaults
                                                       .getCharsetWWW())
                                                      .addElement(
                                                       getCardTable(session,
                                                                    2,
                                                                    4, content,
                                                                    "payment"))
                                                      .addElement(
                                                       new Input("hidden",
                                                                 ACTION, ""))));

        // Writes the doctype, the page and then timestamp() in that order, and closes the writer,
        // so nothing more can be written for this response.
        Doctype doctype = new Doctype.Html40Transitional();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }

    /**
     * Create a select object for the VERSION select
     */
    private Select getVersionSelect(Map<String, String> parameters) {
        // Builds a select named "version" with options 2 and 3, marking the one equal to the map's
        // "VERSIO" entry. If the entry is neither, no option is marked.
        Select versionSelect = new Select(PAYMENT_VERSION);
        versionSelect.addElement(new Option("2").addElement("2").setSelected(
                "2".equals(parameters.get("VERSIO"))));
        versionSelect.addElement(new Option("3").addElement("3").setSelected(
                "3".equals(parameters.get("VERSIO"))));

        return versionSelect;
    }

    /**
     * Fetches the sampo map the same way doGet does, but with the given DBModel, and edits it in
     * place. Nothing here writes it elsewhere, so the change is seen later only if the provider
     * returns the same map. When no payment is found, the edits go into a local HashMap and are
     * lost.
     */
    public void doPost(ParameterManager reqParameters,
                       DBModel dbModel) {
        Payment pay = null;
        Map<String, String> parameters = new HashMap<String, String>();

        try {
            PaymentProvider pp = PaymentProvider.getInstance(dbModel);
            pay = pp.getPaymentMethod("sampo", "");
        } catch (Exception e) {
            logger.error("Error initializin SampoPayment", e);
        }

        if (pay != null && pay.getParameters() != null) {
            parameters = pay.getParameters();
        }

        // Any action value other than 1 leaves the map as fetched.
        if (reqParameters.getInt(ACTION) == 1) {
            try {
                // A non-empty value replaces KNRO. An empty or absent one deletes the key, so the
                // form then shows a blank box.
                if ((reqParameters.getString(KNRO) != null)
                        && !reqParameters.getString(KNRO).equals("")) {
                    parameters.put("KNRO", reqParameters.getString(KNRO));
                } else {
                    parameters.remove("KNRO");
                }

                // The check key follows the same rule: a blank submission clears the stored key.
                if ((reqParameters.getString(CHECK_KEY) != null)
                        && !reqParameters.getString(CHECK_KEY).equals("")) {
                    parameters.put("CHECK_KEY",
                                   reqParameters.getString(CHECK_KEY));
                } else {
                    parameters.remove("CHECK_KEY");
                }

                // These two are stored without the emptiness test, so a blank submission stores
                // whatever getString returns instead of removing the key.
                parameters.put("lng",
                               reqParameters.getString(PAYMENT_LANGUAGE));
                parameters.put("CHECK_TRANSACTION",
                               reqParameters.getString(CHECK_TRANSACTION));
            } catch (Exception e) {
                // The exception is logged and not rethrown, and any puts made before it stay in
                // the map.
                logger.error("Error in update of SampoPayment parameters!", e);
            }
        }
    }
}
