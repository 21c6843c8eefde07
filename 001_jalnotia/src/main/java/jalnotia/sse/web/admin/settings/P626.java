/*
 * Renders and saves the admin settings of the payment method that the provider returns for
 * "sppop". The form has two text fields, labelled by the keys sp_pop_seller and sp_pop_check_key.
 * GET and POST both run doGet. On POST it first passes the wrapped request to
 * doPost(ParameterManager, DBModel), then reads the method's parameter map again to fill the
 * inputs. doPost copies sp_seller into the map key NET_SELLER_ID and sp_check_key into CHECK_KEY,
 * editing the map returned by Payment.getParameters() in place. The form posts back to P626 with a
 * hidden action field, which must read as 1 for any change to happen.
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
 * P626 paymentmethod SpPop
 *
 */
public class P626 extends Adminhouse implements ParameterInitializer {
    
	private static Logger logger = Logger.getLogger(P626.class);

    /**
     * doPost updates the map only when this field reads as the integer 1. The form itself renders
     * it with an empty value.
     */
    static final String ACTION = "action";
        
    /**
     * Request name of the seller field. It is stored under the map key "NET_SELLER_ID", not under
     * its own name.
     */
    static final String SELLER = "sp_seller";
        
    /**
     * Request name of the check key field, stored under the map key "CHECK_KEY".
     */
    static final String CHECK_KEY = "sp_check_key";
    
    static final String SP_POP_COST = "sp_cost";

    static final String SP_POP_VAT = "sp_vat";  

    /**
     * Initialize parameters 
     */ 
    public void initParameters(ParameterManager pm) {  
        // Registers request names on the ParameterManager built in doGet. ACTION uses 1, the two
        // text fields use 0, and SP_POP_COST and SP_POP_VAT use 2.
        pm.addParameter(ACTION, 1);
        pm.addParameter(SELLER, 0);
        pm.addParameter(CHECK_KEY, 0);
        pm.addParameter(SP_POP_COST, 2);
		pm.addParameter(SP_POP_VAT, 2);
    }

    /**
     * POST is served by doGet, which checks req.getMethod() itself.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
                throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {
        HttpSession session = getSession(req, res, "payment", "payment");
        // Admin language passed to getLabel and getButtonTable. It is null if the session has no
        // such attribute.
        String lang = (String) session.getAttribute("sse.admin.lang");

        Payment pay = null;
        Map<String, String> parameters = new HashMap<String, String>();

        ParameterManager reqParameters = new ParameterManager(this, req);

        // Must come before getWriter for the content type's charset to apply to the writer.
        res.setContentType(getContentType());

        PrintWriter out = res.getWriter();

        // a POST stores the submitted values before the form is shown again
        if (req.getMethod().equals("POST")) {
            // Runs before the lookup below, so the form reflects the submission. A null DBModel is
            // passed, as in the lookup.
            doPost(reqParameters, null);
        }

        try {
            // Lookup errors are only logged, and the page is still produced, with both inputs
            // empty.
            PaymentProvider pp = PaymentProvider.getInstance(null);
            pay = pp.getPaymentMethod("sppop", "");
        } catch (Exception e) {
            logger.error("Can't initialize SpPopPayment", e);
        }

        // Without a payment or a map, the empty local HashMap stays, so both lookups below give
        // null.
        if (pay != null && pay.getParameters() != null) {
            parameters = pay.getParameters();
        }

        // Absent keys give empty inputs, and present ones are escaped with Utils.htmlentities.
        // Example: after a save with a blank seller, NET_SELLER_ID is gone and the seller box of
        // size 15 renders empty. The check key box has size 30.
        Element content = new BR().addElement(new Table().setBorder(0)
                                                         .setWidth("100%")
                                                         .addElement(new TR()
                                     .addElement(new TD().addElement(getLabel("sp_pop_seller",
                                                                              lang))
                                                         .addElement(new BR())
                                                         .addElement(new Input(
                                                                              "TEXT",
                                                                              SELLER,
                                                                              (parameters
                                                                               .get("NET_SELLER_ID") == null)
                                                                              ? ""
                                                                              : Utils
                                                                                .htmlentities(parameters
                                                                                                  .get("NET_SELLER_ID")))
                                                                             .setSize(
                                                                              15))))
                                                         .addElement(new TR()
                                     .addElement(new TD().addElement(getLabel("sp_pop_check_key",
                                                                              lang))
                                                         .addElement(new BR())
                                                         .addElement(new Input(
                                                                              "TEXT",
                                                                              CHECK_KEY,
                                                                              (parameters
                                                                               .get("CHECK_KEY") == null)
                                                                              ? ""
                                                                              : Utils
                                                                                .htmlentities(parameters
                                                                                                  .get("CHECK_KEY")))
                                                                             .setSize(
                                                                              30)))))
                                                         .addElement(new HR())
                                                         .addElement(getButtonTable(lang));

        // Posts back to P626 in the configured web charset, with the hidden action input after the
        // card table.
        Html html = new Html().addElement(getHead())
                              .addElement(getBody()
                                          .addElement(new Form("P626", "POST",
                                                               "application/x-www-form-urlencoded")
                                                      .setAcceptCharset(
                                                       WorkspaceDefaults
                                                       .getCharsetWWW())
                                                      .addElement(
                                                       getCardTable(session,
                                                                    2,
                                                                    7, content,
                                                                    "payment"))
                                                      .addElement(
                                                       new Input("hidden",
                                                                 ACTION, ""))));

        // Output order is doctype, page, then timestamp(). The writer is closed afterwards.
        Doctype doctype = new Doctype.Html40Transitional();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }
    
    /**
     * Looks up the sppop map with the given DBModel and edits it in place. Nothing here stores it
     * elsewhere, so the change shows only through that same map instance. If no payment is found,
     * the edits land in a local HashMap and are dropped.
     */
    public void doPost(ParameterManager reqParameters,
                       DBModel dbModel) {
        Payment pay = null;
        Map<String, String> parameters = new HashMap<String, String>();

        try {
            PaymentProvider pp = PaymentProvider.getInstance(dbModel);
            pay = pp.getPaymentMethod("sppop", "");
        } catch (Exception e) {
            logger.error("Error initializing SpPopPayment", e);
        }

        if (pay != null && pay.getParameters() != null) {
            parameters = pay.getParameters();
        }

        // Values other than 1 leave the fetched map unchanged.
        if (reqParameters.getInt(ACTION) == 1) {
            try {
                // A non-empty check key overwrites CHECK_KEY. An empty or missing one deletes it.
                if ((reqParameters.getString(CHECK_KEY) != null)
                        && !reqParameters.getString(CHECK_KEY).equals("")) {
                    parameters.put("CHECK_KEY",
                                   reqParameters.getString(CHECK_KEY));
                } else {
                    parameters.remove("CHECK_KEY");
                }

                // The seller value is written under NET_SELLER_ID. Blank input removes that key,
                // so the form later shows an empty seller box.
                if ((reqParameters.getString(SELLER) != null)
                        && !reqParameters.getString(SELLER).equals("")) {
                    parameters.put("NET_SELLER_ID",
                                   reqParameters.getString(SELLER));
                } else {
                    parameters.remove("NET_SELLER_ID");
                }
            } catch (Exception e) {
                // Logged without rethrowing, so doGet continues to render. A CHECK_KEY change made
                // before the failure remains in the map.
                logger.error("Error in update of SpPopPayment parameters!", e);
            }
        }
    }
}
