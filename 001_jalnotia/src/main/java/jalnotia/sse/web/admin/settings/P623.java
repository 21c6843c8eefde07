/*
 * Shows and saves the settings of the "solo" payment method on one admin form. Both GET and POST
 * go through doGet. On POST it first calls doPost(ParameterManager, DBModel), which writes the
 * same submitted values into both the "solo" and "nordeaduedate" methods. Only after that does it
 * load "solo" and build the form from its parameter map. Each text field maps to one key in that
 * map, and the language select reads and writes the language key. The page is printed as an HTML
 * 4.0 transitional document followed by a timestamp.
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
import jalnotia.workspace.WorkspaceDefaults;

public class P623 extends Adminhouse implements ParameterInitializer {

    /**
     * Failures to load or update a payment method are logged here rather than thrown, so the page
     * still renders after them.
     */
    private static Logger logger = Logger.getLogger(P623.class);
    /**
     * Request parameter names of the form fields. savePaymentParameters maps each one to a key in
     * the payment map; for example, ADMIN_ASTER_SIGN maps to SOLOPMT_RCV_ID and PAYMENT_KEYVERSION
     * maps to SOLOPMT_KEYVERS.
     */
    static final String ACTION = "action";
    static final String PAYMENT_LANGUAGE = "payment_language";
    static final String ADMIN_NAME = "admin_name";
    static final String ADMIN_ASTER_SIGN = "admin_aster_sign";
    static final String ADMIN_BANK_ACCOUNT = "admin_bank_account";
    static final String DESCRIPTION = "description";
    static final String CHECK_KEY = "check_key";
    static final String PAYMENT_DATE = "payment_date";
    static final String PAYMENT_KEYVERSION = "payment_keyversion";

    /**
     * initialize parameters
     */
    public void initParameters(ParameterManager pm) {
        // ACTION is read back with getInt and compared to 1, while PAYMENT_LANGUAGE and the text
        // fields are read with getString in savePaymentParameters.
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
    
	/**
	 * Builds the language select from the stored SOLOPMT_LANGUAGE value. The option whose value
	 * equals it is marked selected, so "2" selects Sverige. A missing or unmatched value marks no
	 * option.
	 */
	Select getLanguage( Map<String,String> parameters) {
		String language = parameters.get("SOLOPMT_LANGUAGE");
	    Select select =
                new Select().setName(PAYMENT_LANGUAGE)
                    .addElement(new Option().setValue("1").setSelected("1".equals(language)).addElement("Suomi"))
                    .addElement(new Option().setValue("2").setSelected("2".equals(language)).addElement("Sverige"))
                    .addElement(new Option().setValue("3").setSelected("3".equals(language)).addElement("English"));
		return select;
	}

    /**
     * handle post request
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Both HTTP methods share one handler, and doGet itself checks req.getMethod() to decide
        // whether to save before rendering.
        doGet(req, res);
    }

    /**
     * handle get request
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The admin language taken from this session is passed to every getLabel call, so the
        // labels follow the session language.
        HttpSession session = getSession(req, res, "payment", "payment");
        String lang = (String) session.getAttribute("sse.admin.lang");
        Payment payment = null;
        // Starts empty so that every field renders as an empty string when the method cannot be
        // loaded or has no parameter map.
        Map<String, String>parameters = new HashMap<String, String>();
        ParameterManager reqParameters = new ParameterManager(this, req);
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        // Saving runs before loading, so the form is filled from the values read after the update.
        // The model argument is passed as null.
        if (req.getMethod().equals("POST")) {
            doPost(reqParameters, null);
        }
        try {
            // If this fails, the error is only logged. payment stays null and the form is built
            // from the empty map.
            PaymentProvider provider = PaymentProvider.getInstance(null);
            payment = provider.getPaymentMethod("solo","");
        } catch (Exception e) {
            logger.error("Can't initialize Nordea payment method", e);
        }
        if (payment != null && payment.getParameters() != null) {
            parameters = payment.getParameters();
        }
        // Each input shows its stored value, or "" when the key is absent; for example, a missing
        // SOLOPMT_DATE gives an empty date field of size 6. The key version field accepts at most
        // four characters.
        Element content =
            new BR()
                .addElement(
                    new Table()
                        .setBorder(0)
                        .setWidth("100%")
                        .addElement(
                            new TR().addElement(
                                new TD()
                                    .addElement(getLabel("solo_administrator_name", lang))
                                    .addElement(new BR())
                                    .addElement(
                                        new Input(
                                            "TEXT",
                                            ADMIN_NAME,
                                            (parameters.get("SOLOPMT_RCV_NAME")==null?"":parameters.get("SOLOPMT_RCV_NAME")))
                                            .setSize(30)))
                                .addElement(
                                    new TD()
                                        .addElement(getLabel("solo_asteri_sign", lang))
                                        .addElement(new BR())
                                        .addElement(
                                            new Input(
                                                "TEXT",
                                                ADMIN_ASTER_SIGN,
                                                (parameters.get("SOLOPMT_RCV_ID")==null?"":parameters.get("SOLOPMT_RCV_ID")))
                                                .setSize(15))))
                                            .addElement(
                                                new TR()
                                                    .addElement(
                                                        new TD()
                                                            .addElement(getLabel("solo_administrator_account", lang))
                                                            .addElement(new BR())
                                                            .addElement(
                                                                new Input(
                                                                    "TEXT",
                                                                    ADMIN_BANK_ACCOUNT,
                                                                    (parameters.get("SOLOPMT_RCV_ACCOUNT")==null?"":parameters.get("SOLOPMT_RCV_ACCOUNT")))
                                                                    .setSize(30)))
                                                    .addElement(
                                                        new TD()
                                                            .addElement(getLabel("solo_payment_check_key", lang))
                                                            .addElement(new BR())
                                                            .addElement(
                                                                new Input(
                                                                    "TEXT",
                                                                    CHECK_KEY,
                                                                    (parameters.get("CHECK_KEY")==null? "" : parameters.get("CHECK_KEY")))
                                                                    .setSize(30))))
                                                                    .addElement(
                                                                        new TR()
                                                                            .addElement(
                                                                                new TD()
                                                                                    .addElement(getLabel("solo_payment_date", lang))
                                                                                    .addElement(new BR())
                                                                                    .addElement(
                                                                                        new Input(
                                                                                            "TEXT",
                                                                                            PAYMENT_DATE,
                                                                                            (parameters.get("SOLOPMT_DATE")==null? "" : parameters.get("SOLOPMT_DATE")))
                                                                                            .setSize(6)))
                                                                                            .addElement(
                                                                                                new TD()
                                                                                                    .addElement(getLabel("solo_payment_language", lang))
                                                                                                    .addElement(new BR())
                                                                                                    .addElement(getLanguage(parameters))))
                                                                                                    .addElement(
                                                                                                        new TR()
                                                                                                            .addElement(
                                                                                                                new TD()
                                                                                                                    .addElement(
                                                                                                                        getLabel("solo_payment_keyversion", lang))
                                                                                                                    .addElement(new BR())
                                                                                                                    .addElement(
                                                                                                                        new Input(
                                                                                                                            "TEXT",
                                                                                                                            PAYMENT_KEYVERSION,
                                                                                                                            (parameters.get("SOLOPMT_KEYVERS")==null? "" : parameters.get("SOLOPMT_KEYVERS")))
                                                                                                                            .setSize(4)
                                                                                                                            .setMaxlength(4)))))
                                                                                                                            .addElement(new HR())
                                                                                                                            .addElement(
                                                                                                                                getButtonTable(lang));
        // The form posts back to this servlet under the name P623. The hidden action field is
        // written with an empty value, and savePaymentParameters changes values only when action
        // reads as 1.
        Html html =
        new Html()
            .addElement(getHead())
            .addElement(
                getBody().addElement(
                    new Form("P623", "POST", "application/x-www-form-urlencoded")
                        .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                        .addElement(getCardTable(session, 2, 3, content, "payment"))
                        .addElement(new Input("hidden", "action", ""))));
        // The doctype, page and timestamp are printed in this order, and then the writer is
        // flushed and closed, so the response is complete when doGet returns.
        Doctype doctype = new Doctype.Html40Transitional();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();        
    }

    /**
     * handles action of the post-request
     * @param reqParameters the request parameters
     * @param model the database model
     */
    public void doPost(ParameterManager reqParameters, DBModel model) {
    	// The Nordea due date payment uses the same form fields,
    	// so both payment methods are updated from the same parameters.
    	savePaymentParameters("solo", reqParameters, model);
    	// Each call loads its own method and returns early only on its own load failure, so a
    	// failure for "solo" still lets "nordeaduedate" be updated.
    	savePaymentParameters("nordeaduedate", reqParameters, model);    	
    }

	/**
	 * @param paymentId the payment method id
	 * @param reqParameters the request parameters
	 * @param model the database model
	*/
	private void savePaymentParameters(String paymentId, ParameterManager reqParameters, DBModel model) {
		// Edits go into the map returned by getParameters when the payment has one; otherwise they
		// go into the new HashMap created on the next line.
		Payment payment = null;
		Map<String, String>parameters = new HashMap<String, String>();
		PaymentProvider provider = PaymentProvider.getInstance(model);
		try {
			// The empty second argument matches the lookup made in doGet. If loading throws, this
			// method is left untouched and the other payment method is still processed by the
			// caller.
			payment = provider.getPaymentMethod(paymentId, "");
		} catch (Exception e1) {
			logger.error("Failed to load Nordea payment", e1);
			return;
		}
		
		if (payment.getParameters() != null) {
			parameters = payment.getParameters();
		}
		// When action is anything other than 1, the method is loaded but none of its keys are
		// changed.
		if (reqParameters.getInt(ACTION) == 1) {
			try {
        
				// Every text field follows one rule: a non-empty value is stored under its key,
				// and a null or empty value removes the key. Clearing a field on the form
				// therefore deletes the setting; for example, admin_name "" removes
				// SOLOPMT_RCV_NAME.
				if (reqParameters.getString(ADMIN_NAME) != null && !reqParameters.getString(ADMIN_NAME).equals("")) {
					parameters.put("SOLOPMT_RCV_NAME", reqParameters.getString(ADMIN_NAME));
				}
				else { parameters.remove("SOLOPMT_RCV_NAME");  }
                    
				// The bank account field maps to SOLOPMT_RCV_ACCOUNT under the same put-or-remove
				// rule.
				if (reqParameters.getString(ADMIN_BANK_ACCOUNT) != null && !reqParameters.getString(ADMIN_BANK_ACCOUNT).equals("")) {
					parameters.put("SOLOPMT_RCV_ACCOUNT", reqParameters.getString(ADMIN_BANK_ACCOUNT));
				}
				else { parameters.remove("SOLOPMT_RCV_ACCOUNT"); }

				if (reqParameters.getString(ADMIN_ASTER_SIGN) != null && !reqParameters.getString(ADMIN_ASTER_SIGN).equals("")) {
					parameters.put("SOLOPMT_RCV_ID", reqParameters.getString(ADMIN_ASTER_SIGN));
				} else { parameters.remove("SOLOPMT_RCV_ID"); }

				// The check key is stored under the same name it has on the form, CHECK_KEY,
				// unlike the other fields, which use SOLOPMT_ keys.
				if (reqParameters.getString(CHECK_KEY) != null && !reqParameters.getString(CHECK_KEY).equals("")) {
					parameters.put("CHECK_KEY", reqParameters.getString(CHECK_KEY));
				} else { parameters.remove("CHECK_KEY"); }

				// The date field maps to SOLOPMT_DATE; the form shows it in an input of size 6.
				if (reqParameters.getString(PAYMENT_DATE) != null && !reqParameters.getString(PAYMENT_DATE).equals("")) {
					parameters.put("SOLOPMT_DATE", reqParameters.getString(PAYMENT_DATE));
				} else { parameters.remove("SOLOPMT_DATE"); }

				// Unlike the text fields, the language is put without the empty check, so this key
				// is never removed here. The select in getLanguage submits "1", "2" or "3".
				parameters.put("SOLOPMT_LANGUAGE", reqParameters.getString(PAYMENT_LANGUAGE));
                
				// The key version maps to SOLOPMT_KEYVERS; the form limits it to four characters,
				// but no length is checked here.
				if (reqParameters.getString(PAYMENT_KEYVERSION) != null && !reqParameters.getString(PAYMENT_KEYVERSION).equals("")) {
					parameters.put("SOLOPMT_KEYVERS", reqParameters.getString(PAYMENT_KEYVERSION));
				} else {  parameters.remove("SOLOPMT_KEYVERS"); }
			} catch (Exception ex) {
				logger.error("Error updating parameters for Nordea!", ex);
			}
		}
	}

}
