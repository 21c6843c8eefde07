/*
 * Serves the administration page for the estsolo payment method's settings: receiver name, ID,
 * account, check key, date, language and key version. Both verbs go through doGet. On a POST,
 * doGet first calls the two-argument doPost, which copies the submitted fields into the payment's
 * parameter map when action is 1. doGet then reloads the payment and renders the form from that
 * map. Form field names differ from the stored keys, for example admin_name is kept as
 * SOLOPMT_RCV_NAME and admin_aster_sign as SOLOPMT_RCV_ID, so rendering and saving must use the
 * same pairs. Lookup failures on either path are only logged, and the page then renders with empty
 * fields.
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
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Implementation of Administration UI "Estonian solo parameter settings" page.
 * <p>
 *
 * @see jalnotia.sse.Adminhouse
 * @see jalnotia.sse.payment.PaymentProvider
 *
 */
public class P635 
    extends Adminhouse implements ParameterInitializer {
	
	private static Logger logger = Logger.getLogger(P635.class);
    /**
     * Hidden field read with getInt; doPost updates the parameters only when it is 1.
     */
    static final String ACTION = "action";
    /**
     * Form field names, which doPost maps to the stored keys shown in its body; CHECK_KEY is
     * stored under its own name.
     */
    static final String PAYMENT_LANGUAGE = "payment_language";
    static final String ADMIN_NAME = "admin_name";
    static final String ADMIN_ASTER_SIGN = "admin_aster_sign";
    static final String ADMIN_BANK_ACCOUNT = "admin_bank_account";
    static final String DESCRIPTION = "description";
    static final String CHECK_KEY = "check_key";
    static final String PAYMENT_DATE = "payment_date";
    static final String PAYMENT_KEYVERSION = "payment_keyversion";

    @Override
    public void initParameters(ParameterManager pm) {
        // ACTION and PAYMENT_LANGUAGE are registered with 1 and the remaining fields with 0.
        pm.addParameter(ACTION, 1);
        pm.addParameter(PAYMENT_LANGUAGE, 1);
        pm.addParameter(ADMIN_NAME, 0);
        pm.addParameter(ADMIN_ASTER_SIGN, 0);
        pm.addParameter(ADMIN_BANK_ACCOUNT, 0);
        pm.addParameter(DESCRIPTION, 0);
        pm.addParameter(CHECK_KEY, 0);
        pm.addParameter(PAYMENT_DATE, 0);
        pm.addParameter(PAYMENT_KEYVERSION, 0);
    }
    
    // language drop-down
    Select getLanguage(Map<String, String> parameters) {
        // The drop-down is named payment_language but preselects from the stored SOLOPMT_LANGUAGE;
        // the option values 4 and 3 are saved as given, and a stored value matching neither marks
        // no option as selected.
        String language = parameters.get("SOLOPMT_LANGUAGE");
        Select select = new Select()
            .setName(PAYMENT_LANGUAGE)
            .addElement(
                new Option()
                    .setValue("4")
                    .setSelected("4".equals(language))
                    .addElement("Eesti"))
            .addElement(
                new Option()
                    .setValue("3")
                    .setSelected("3".equals(language))
                    .addElement("English"));
        return select;
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) 
    	throws ServletException, IOException {
    	// A POST reaches doGet, which runs the saving doPost before rendering.
    	doGet(req, res);
    }    
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        // The session's admin language drives every getLabel call on the page.
        HttpSession session = getSession(req, res, "payment", "payment");
        String lang = (String) session.getAttribute("sse.admin.lang");
        Payment payment = null;
        Map<String, String> parameters = new HashMap<String, String>();
        ParameterManager reqParameters = new ParameterManager(this, req);
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        if (req.getMethod().equals("POST")) {
            // Saving runs with a null DBModel before the payment is read again, so the form is
            // built from the payment as read after saving; unlike P634, no redirect follows.
            doPost(reqParameters, null);
        }
        // Initialize payment method
        try {
            // Failures are logged but not rethrown; payment can then be null, and the check below
            // handles that by keeping the empty map.
            PaymentProvider provider = PaymentProvider.getInstance(null);
            payment = provider.getPaymentMethod("estsolo", "");
        }
        // Catch all exceptions to prevent their output
        catch (Exception e) {
        	logger.error("Cant initialize payment method", e);
        }
        if (payment != null && payment.getParameters() != null) {
            parameters = payment.getParameters();
        }
        // create content
        Element content = new BR().addElement(
            new Table()
                .setBorder(0)
                .setWidth("100%")
                .addElement(
                    new TR()
                        .addElement(
                            new TD()
                            	//administrator name
                                .addElement(
                                    getLabel("solo_administrator_name", lang))
                                    .addElement(new BR())
                                    .addElement(
                                    		new Input("TEXT",
                                            ADMIN_NAME,
                                            parameters.get("SOLOPMT_RCV_NAME") == null ? "" : 
                                            	Utils.htmlentities(parameters.get(
                                                    "SOLOPMT_RCV_NAME")))
                                        .setSize(30)))
                        // administrator aster sign
                        .addElement(
                        		new TD()
                        			.addElement(
                        					getLabel("solo_asteri_sign", lang))
                                            .addElement(new BR())
                                            .addElement(
    		                        				new Input("TEXT",
                                                    ADMIN_ASTER_SIGN,
		                                            parameters.get("SOLOPMT_RCV_ID") == null ? "" : 
                                                            Utils.htmlentities(parameters.get(
                                                                    "SOLOPMT_RCV_ID")))
    		                                        .setSize(15))))
                .addElement(
                    new TR()
                        .addElement(
                            //administrator's account
                            new TD()
                                .addElement(
                                		getLabel("solo_administrator_account", lang))
                                .addElement(new BR())
                                .addElement(
                    				new Input("TEXT",
                                            ADMIN_BANK_ACCOUNT,
                                            parameters.get("SOLOPMT_RCV_ACCOUNT") == null ? "" : 
                                                Utils.htmlentities(parameters.get(
                                                        "SOLOPMT_RCV_ACCOUNT")))
                                        .setSize(30))
                    	)    
                        //check key for payment
                         .addElement(
                             new TD()
                                 .addElement(
                                     getLabel("solo_payment_check_key", lang))
                                 .addElement(new BR())
                                 .addElement(
                     				new Input("TEXT",
                                             CHECK_KEY,
                                             parameters.get("CHECK_KEY") == null ? "" : 
                                                 Utils.htmlentities(parameters.get(
                                                         "CHECK_KEY")))
                                         .setSize(30))
                     	)
                    )
                .addElement(
                    new TR()  
                    	//payment date
                        .addElement(
                                new TD()
                                .addElement(
                                    getLabel("solo_payment_date", lang))
                                .addElement(new BR())
                                .addElement(
                    				new Input("TEXT",
                                            PAYMENT_DATE,
                                            parameters.get("SOLOPMT_DATE") == null ? "" : 
                                                Utils.htmlentities(parameters.get(
                                                        "SOLOPMT_DATE")))
                                        .setSize(30)))
                        //payment language
                         .addElement(
                             new TD()
                                .addElement(
                                    getLabel("solo_payment_language", lang))
                                .addElement(new BR())
                                .addElement(getLanguage(parameters))))
                    //payment key version
                    .addElement(
                        new TR()
                            .addElement(
                                new TD()
                                    .addElement(
                                        getLabel("solo_payment_keyversion", lang))
                                    .addElement(new BR())
                                    .addElement(
                                        new Input("TEXT",
                                        		PAYMENT_KEYVERSION,
                                                parameters.get("SOLOPMT_KEYVERS") == null ? "" : 
                                                    parameters.get("SOLOPMT_KEYVERS"))
                                            .setSize(4)
                                            .setMaxlength(4)))))
            .addElement(new HR())
            .addElement(getButtonTable(lang));
        
        // The form posts url-encoded to P635, with the hidden action field starting empty.
        Html html = new Html()
            .addElement(getHead())
            .addElement(
                getBody()
                    .addElement(
                        new Form(
                            "P635",
                            "POST",
                            "application/x-www-form-urlencoded")
                        .setAcceptCharset(
                                WorkspaceDefaults.getCharsetWWW())
                        .addElement(
                            getCardTable(
                                    session,
                                    3,
                                    5,
                                    content,
                                    "payment"))
                        .addElement(
                            new Input(
                                "hidden",
                                ACTION,
                                ""))));
        Doctype doctype = new Doctype.Html40Transitional();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }

    /**
     * Copies the submitted fields into the estsolo payment's parameter map when action is 1.
     * Values are stored as submitted, without trimming, and a key is removed whenever its field is
     * empty or missing. The method returns nothing and sends no response, leaving rendering to
     * doGet.
     */
    public void doPost(ParameterManager reqParameters, DBModel model)
        {
        Payment payment = null;
        Map<String, String> parameters = new HashMap<String, String>();
        // Initialize payment method
        try {
            // model is null when this is called from doGet; a failed lookup is only logged.
            PaymentProvider provider = PaymentProvider.getInstance(model);
            payment = provider.getPaymentMethod("estsolo","");
        }
        // Catch all exceptions to prevent their output
        catch (Exception e) {
            logger.error("Error initializing Payment", e);
        }
        // If the payment is null or has no map, the updates below go into this local HashMap
        // instead of the payment.
        if (payment != null && payment.getParameters() != null) {
            parameters = payment.getParameters();
        }
        if (reqParameters.getInt(ACTION) == 1) {
            try {
                // update parameters;
                if(reqParameters.getString(ADMIN_NAME) != null 
                		&& !reqParameters.getString(ADMIN_NAME).equals("")) {
                	// The name goes to SOLOPMT_RCV_NAME; an empty field deletes the stored value
                	// instead of saving an empty string.
                	parameters.put("SOLOPMT_RCV_NAME",
                               reqParameters.getString(ADMIN_NAME));
                }
                else {
                	parameters.remove("SOLOPMT_RCV_NAME");
                }
                if(reqParameters.getString(ADMIN_BANK_ACCOUNT) != null 
                		&& !reqParameters.getString(ADMIN_BANK_ACCOUNT).equals("")) {
                	// The bank account is stored under SOLOPMT_RCV_ACCOUNT, the key doGet reads to
                	// fill the account input.
                	parameters.put("SOLOPMT_RCV_ACCOUNT",
                               reqParameters.getString(ADMIN_BANK_ACCOUNT));	
                }
                else {
                	parameters.remove("SOLOPMT_RCV_ACCOUNT");
                }
                if(reqParameters.getString(ADMIN_ASTER_SIGN) != null 
                		&& !reqParameters.getString(ADMIN_ASTER_SIGN).equals("")) {
                	// The aster sign field is stored as SOLOPMT_RCV_ID, the same key doGet reads
                	// for that input.
                	parameters.put("SOLOPMT_RCV_ID",
                               reqParameters.getString(ADMIN_ASTER_SIGN));
                }
                else {
                	parameters.remove("SOLOPMT_RCV_ID");
                }
                if(reqParameters.getString(CHECK_KEY) != null 
                		&& !reqParameters.getString(CHECK_KEY).equals("")) {
                	// CHECK_KEY is the one field whose form name and stored key are the same.
                	parameters.put("CHECK_KEY",
                               reqParameters.getString(CHECK_KEY));
                }
                else {
                	parameters.remove("CHECK_KEY");
                }  
                if(reqParameters.getString(PAYMENT_DATE) != null 
                		&& !reqParameters.getString(PAYMENT_DATE).equals("")) {
                	// The payment date is kept as free text under SOLOPMT_DATE, with no format
                	// check.
                	parameters.put("SOLOPMT_DATE",
                               reqParameters.getString(PAYMENT_DATE));
                }
                else {
                	parameters.remove("SOLOPMT_DATE");
                }
                // Language skips the empty test applied to the other fields, so the drop-down
                // value, 4 or 3, replaces the stored one on every save.
                parameters.put("SOLOPMT_LANGUAGE",
                             reqParameters.getString(PAYMENT_LANGUAGE));
                if(reqParameters.getString(PAYMENT_KEYVERSION) != null 
                		&& !reqParameters.getString(PAYMENT_KEYVERSION).equals("")) {
                	// The key version is kept as text; doGet limits the input to 4 characters, but
                	// nothing here checks its length or whether it holds digits.
                	parameters.put("SOLOPMT_KEYVERS",
                               reqParameters.getString(PAYMENT_KEYVERSION));
                }
                else {
                	parameters.remove("SOLOPMT_KEYVERS");
                }
            }
            catch (Exception e) {
            	// A failure stops the remaining updates and is only logged; doGet still renders
            	// the page afterwards.
            	logger.error("Failed to update EstonianSoloPayment " +
                        "parameters!", e);
            }
        }
    }
}
