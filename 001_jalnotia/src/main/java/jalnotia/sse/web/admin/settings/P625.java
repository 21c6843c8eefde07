/*
 * Renders and saves the admin settings of the payment method that the provider returns for
 * "osuuspankki". The form has two text fields, labelled by the keys osuuspankki_merchant and
 * osuuspankki_check_key. Both GET and POST run doGet. On POST it first hands the wrapped request
 * to doPost(ParameterManager, DBModel), then reads the method's parameter map again to prefill the
 * form. doPost copies op_myyja into the map key MYYJA and op_tarkiste into TARKISTE, changing the
 * map returned by Payment.getParameters() in place. The form posts back to P625 with a hidden
 * action field, which must read as 1 for doPost to change anything.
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
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * P625 paymentmethod osuuspankki
 *
 */
public class P625 extends Adminhouse implements ParameterInitializer {

    private static Logger logger = Logger.getLogger(P625.class);

    /**
     * doPost saves only when this field reads as the integer 1. The form renders it as a hidden
     * input with an empty value.
     */
    static final String ACTION = "action";

    /**
     * Request name for the first field. doPost stores it under the map key "MYYJA", which doGet
     * reads to prefill the input.
     */
    static final String MYYJA = "op_myyja";

    /**
     * Request name for the check key field, kept in the map under "TARKISTE".
     */
    static final String TARKISTE = "op_tarkiste";

    static final String DESCRIPTION = "op_description";

    /**
     * Initialize parameters
     */
    public void initParameters(ParameterManager pm) {
        // Every name that doPost reads through getInt or getString is registered here, on the
        // ParameterManager built in doGet.
        pm.addParameter(ACTION, 1);
        pm.addParameter(MYYJA, 0);
        pm.addParameter(TARKISTE, 0);
        pm.addParameter(DESCRIPTION, 0);
    }

    /**
     * Routes POST into doGet, which branches on req.getMethod().
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
                throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {
        HttpSession session = getSession(req, res, "payment", "payment");
        // Admin language for labels and buttons. It is null when the session lacks the attribute.
        String lang = (String) session.getAttribute("sse.admin.lang");
        Payment pay = null;
        Map<String, String> parameters = new HashMap<String, String>();
        ParameterManager reqParameters = new ParameterManager(this, req);

        // Set before getWriter, so the charset of this content type applies to the writer.
        res.setContentType(getContentType());

        PrintWriter out = res.getWriter();

        // a POST stores the submitted values before the form is shown again
        if (req.getMethod().equals("POST")) {
            // Called before the lookup below, so the form is filled from the map after the change.
            // It passes a null DBModel.
            doPost(reqParameters, null);
        }

        try {
            // A failed lookup is only logged, and the page still renders with both inputs empty.
            PaymentProvider pp = PaymentProvider.getInstance(null);
            pay = pp.getPaymentMethod("osuuspankki", "");
        } catch (Exception e) {
            logger.error("Can't initialize OsuuspankkiPayment method", e);
        }

        // If there is no payment or no map, the local empty HashMap remains and both get calls
        // return null.
        if (pay != null && pay.getParameters() != null) {
            parameters = pay.getParameters();
        }

        // A missing key gives an empty value. A present one is escaped with Utils.htmlentities
        // before it goes into the input. Example: with MYYJA absent and TARKISTE set, the first
        // box is blank and the second shows the escaped stored key.
        Element content = new BR().addElement(new Table().setBorder(0)
                                                         .setWidth("100%")
                                                         .addElement(new TR()
                                     .addElement(new TD().addElement(getLabel("osuuspankki_merchant",
                                                                              lang))
                                                         .addElement(new BR())
                                                         .addElement(new Input(
                                                                              "TEXT",
                                                                              MYYJA,
                                                                              (parameters
                                                                               .get("MYYJA") == null)
                                                                              ? ""
                                                                              : Utils
                                                                                .htmlentities(parameters
                                                                                                  .get("MYYJA")))
                                                                             .setSize(
                                                                              15))))
                                                         .addElement(new TR()
                                     .addElement(new TD().addElement(getLabel("osuuspankki_check_key",
                                                                              lang))
                                                         .addElement(new BR())
                                                         .addElement(new Input(
                                                                              "TEXT",
                                                                              TARKISTE,
                                                                              (parameters
                                                                               .get("TARKISTE") == null)
                                                                              ? ""
                                                                              : Utils
                                                                                .htmlentities(parameters
                                                                                                  .get(
                                                                                   "TARKISTE")))
                                                                             .setSize(
                                                                              60)))))
                                                         .addElement(new HR())
                                                         .addElement(getButtonTable(lang));

        // Posts back to P625 in the configured web charset. The hidden action input is appended
        // after the card table.
        Html html = new Html().addElement(getHead())
                              .addElement(getBody()
                                          .addElement(new Form("P625", "POST",
                                                               "application/x-www-form-urlencoded")
                                                      .setAcceptCharset(
                                                       WorkspaceDefaults
                                                       .getCharsetWWW())
                                                      .addElement(
                                                       getCardTable(session,
                                                                    2,
                                                                    5, content,
                                                                    "payment"))
                                                      .addElement(
                                                       new Input("hidden",
                                                                 ACTION, ""))));

        // Writes the doctype, the page and timestamp() in that order, then closes the writer.
        Doctype doctype = new Doctype.Html40Transitional();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }

    /**
     * Fetches the osuuspankki map with the given DBModel and edits it in place. There is no
     * separate save here, so the change is visible only through that same map instance. With no
     * payment, the edits go into a HashMap that is then discarded.
     */
    public void doPost(ParameterManager reqParameters,
                       DBModel dbModel) {
        Payment pay = null;
        Map<String, String> parameters = new HashMap<String, String>();

        try {
            PaymentProvider pp = PaymentProvider.getInstance(dbModel);
            pay = pp.getPaymentMethod("osuuspankki", "");
        } catch (Exception e) {
            logger.error("Error initializing OsuuspankkiPayment", e);
        }

        if (pay != null && pay.getParameters() != null) {
            parameters = pay.getParameters();
        }

        // Any action other than 1 leaves the map untouched.
        if (reqParameters.getInt(ACTION) == 1) {
            try {
                // A non-empty value replaces TARKISTE. An empty or absent one removes the key,
                // which doGet then shows as a blank box.
                if ((reqParameters.getString(TARKISTE) != null)
                        && !reqParameters.getString(TARKISTE).equals("")) {
                    parameters.put("TARKISTE",
                                   reqParameters.getString(TARKISTE));
                } else {
                    parameters.remove("TARKISTE");
                }

                // MYYJA follows the same rule: a blank submission clears the stored value.
                if ((reqParameters.getString(MYYJA) != null)
                        && !reqParameters.getString(MYYJA).equals("")) {
                    parameters.put("MYYJA", reqParameters.getString(MYYJA));
                } else {
                    parameters.remove("MYYJA");
                }
            } catch (Exception e) {
                // The exception is logged and not rethrown, so doGet still renders the page. A
                // TARKISTE change made before the failure stays in the map.
                logger.error("Error in update of OsuuspankkiPayment parameters!",
                             e);
            }
        }
    }
}
