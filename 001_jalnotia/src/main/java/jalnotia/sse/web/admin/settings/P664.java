/*
 * Serves an admin form for the settings of the payment method looked up as "lvsolo", shown and
 * edited as that method's string parameter map. GET and POST both pass through doGet. On a POST,
 * doGet first calls the two-argument doPost, which rewrites map entries from the submitted fields,
 * and only then loads the payment to render the values. Each form field constant maps to one
 * parameter key, such as ADMIN_NAME to SOLOPMT_RCV_NAME. Rendering and update repeat that mapping,
 * so renaming a key means changing both.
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

public class P664 extends Adminhouse implements ParameterInitializer
{
  private static Logger logger = Logger.getLogger(P664.class);
  
  /**
   * Request parameter names used by the form; doPost copies each field input into a payment
   * parameter key, and doGet uses the same names for the inputs it renders.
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
   * Registers the form parameters so ParameterManager can read them from the request; ACTION and
   * PAYMENT_LANGUAGE get code 1 and the text fields code 0.
   */
  public void initParameters(ParameterManager pm) {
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
   * Preselects an option only when its value equals the stored SOLOPMT_LANGUAGE: with "3" stored,
   * English is selected. A missing or other value selects neither, so the browser shows the first
   * option, Latvian.
   */
  Select getLanguage(Map<String,String> parameters) {
    String language = parameters.get("SOLOPMT_LANGUAGE");
    Select select = (new Select())
    .setName(PAYMENT_LANGUAGE)
    .addElement((new Option())
    .setValue("6")
    .setSelected("6".equals(language))
    .addElement("Latvian"))
    .addElement((new Option())
    .setValue("3")
    .setSelected("3".equals(language))
    .addElement("English"));
    
    return select;
  }
  
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // Delegates to doGet, which checks the request method itself and applies the update only for
    // POST.
    doGet(req, res);
  }
  
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    HttpSession session = getSession(req, res, "payment", "payment");
    // Language for every label on the page, read from the session that getSession returns.
    String lang = (String)session.getAttribute("sse.admin.lang");
    Payment payment = null;
    // Starts empty so the page still renders, with blank fields, when the payment method cannot be
    // loaded.
    Map<String,String> parameters = new HashMap<String,String>();
    ParameterManager reqParameters = new ParameterManager(this,req);
    res.setContentType(getContentType());
    PrintWriter out = res.getWriter();
    
    // The update runs before the display lookup, so the values read below are taken after the
    // submitted changes are applied; the model argument is null, as in the lookup below.
    if(req.getMethod().equals("POST")) {
      doPost(reqParameters, null);
    }
    
    // A failure here is only logged: payment stays null and the empty map is used.
    try { 
      PaymentProvider provider = PaymentProvider.getInstance(null);
      payment = provider.getPaymentMethod("lvsolo", "");
    } catch (Exception e) {
      logger.error("Cant initialize payment method", e);
      
    }
    
    // A null payment and a null parameter map both leave the empty map in place.
    if(payment != null && payment.getParameters() != null) {
      parameters = payment.getParameters();
    }
    
    // Each text input is prefilled with its parameter passed through Utils.htmlentities, or with
    // an empty string when the key is absent; the key version input is also limited to 4
    // characters.
    Element content = (new BR())
    .addElement((new Table())
    .setBorder(0)
    .setWidth("100%")
    .addElement((new TR())
    .addElement((new TD())
    .addElement(getLabel("solo_administrator_name", lang))
    .addElement(new BR())
    .addElement((new Input("TEXT", ADMIN_NAME, (parameters.get("SOLOPMT_RCV_NAME") == null ? "" : Utils.htmlentities(parameters.get("SOLOPMT_RCV_NAME")))))
    .setSize(30)))
    .addElement((new TD())
    .addElement(getLabel("solo_asteri_sign", lang))
    .addElement(new BR())
    .addElement((new Input("TEXT", ADMIN_ASTER_SIGN, (parameters.get("SOLOPMT_RCV_ID") == null ? "" : Utils.htmlentities(parameters.get("SOLOPMT_RCV_ID")))))
    .setSize(15))))
    .addElement((new TR()).addElement((new TD())
    .addElement(getLabel("solo_administrator_account", lang))
    .addElement(new BR())
    .addElement((new Input("TEXT", ADMIN_BANK_ACCOUNT, (parameters.get("SOLOPMT_RCV_ACCOUNT") == null ? "" : Utils.htmlentities(parameters.get("SOLOPMT_RCV_ACCOUNT")))))
    .setSize(30)))
    .addElement((new TD())
    .addElement(getLabel("solo_payment_check_key", lang)).addElement(new BR())
    .addElement((new Input("TEXT", CHECK_KEY, (parameters.get("CHECK_KEY") == null ? "" : Utils.htmlentities(parameters.get("CHECK_KEY")))))
    .setSize(30))))
    .addElement((new TR())
    .addElement((new TD())
    .addElement(getLabel("solo_payment_date", lang))
    .addElement(new BR())
    .addElement((new Input("TEXT", PAYMENT_DATE, (parameters.get("SOLOPMT_DATE") == null ? "" : Utils.htmlentities(parameters.get("SOLOPMT_DATE")) ))).setSize(30)))
    .addElement((new TD())
    .addElement(getLabel("solo_payment_language", lang))
    .addElement(new BR())
    .addElement(getLanguage(parameters))))
    .addElement((new TR())
    .addElement((new TD()).addElement(getLabel("solo_payment_keyversion", lang))
    .addElement(new BR())
    .addElement((new Input("TEXT", PAYMENT_KEYVERSION, (parameters.get("SOLOPMT_KEYVERS") == null ? "" : Utils.htmlentities(parameters.get("SOLOPMT_KEYVERS")))))
    .setSize(4).setMaxlength(4)))))
    .addElement(new HR())
    .addElement(getButtonTable(lang));
    
    // Posts back to P664 with a hidden action field that starts empty; doPost changes settings
    // only when action arrives as 1, so a submit that leaves it empty changes nothing.
    Html html =  (new Html())
    .addElement(getHead())
    .addElement(getBody()
    .addElement((new Form("P664", "POST", "application/x-www-form-urlencoded"))
    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).addElement(getCardTable(session, 8, 2, content, "payment"))
    .addElement((new Input("hidden", ACTION, "")))));
    // Writes the doctype, the page and timestamp() in that order, then flushes and closes the
    // writer, so nothing more can be written to the response.
    Doctype doctype =  (new Doctype.Html40Transitional());
    out.println(doctype.toString());
    out.println(html.toString());
    out.println(timestamp());    
    out.flush();
    out.close();
  }
  
  /**
   * Applies a submitted update to the parameter map of the "lvsolo" payment looked up with the
   * given model, which is null when called from doGet. If no payment or map is available, the
   * edits land in a local HashMap and are lost on return.
   */
  public void doPost(ParameterManager reqParameters, DBModel model) {
    
    Payment payment = null;
    Map<String,String> parameters = new HashMap<String,String>();
    try { 
      PaymentProvider provider = PaymentProvider.getInstance(model);
      payment = provider.getPaymentMethod("lvsolo", "");
    } catch (Exception e) {
      logger.error("Error initializing Payment", e);
    }
    
    if(payment != null && payment.getParameters() != null) {
      parameters = payment.getParameters();
    }
    
    // Only action 1 updates; any other value leaves the map untouched.
    if (reqParameters.getInt(ACTION) == 1) {	//update settings
      try {
        // Every text field follows one rule: a non-empty value replaces the entry, and an empty or
        // missing value removes the key. For example, posting admin_name as "" deletes
        // SOLOPMT_RCV_NAME.
        if (reqParameters.getString(ADMIN_NAME) != null && !reqParameters.getString(ADMIN_NAME).equals("")) {
          parameters.put("SOLOPMT_RCV_NAME", reqParameters.getString(ADMIN_NAME));
        } else {
          parameters.remove("SOLOPMT_RCV_NAME");
        }
        if (reqParameters.getString(ADMIN_BANK_ACCOUNT) != null && !reqParameters.getString(ADMIN_BANK_ACCOUNT).equals("")) {
          parameters.put("SOLOPMT_RCV_ACCOUNT", reqParameters.getString(ADMIN_BANK_ACCOUNT));
        } else {
          parameters.remove("SOLOPMT_RCV_ACCOUNT");
        }
        if (reqParameters.getString(ADMIN_ASTER_SIGN) != null && !reqParameters.getString(ADMIN_ASTER_SIGN).equals("")) {
          parameters.put("SOLOPMT_RCV_ID", reqParameters.getString(ADMIN_ASTER_SIGN));
        } else {
          parameters.remove("SOLOPMT_RCV_ID");
        }
        if (reqParameters.getString(CHECK_KEY) != null && !reqParameters.getString(CHECK_KEY).equals("")) {
          parameters.put("CHECK_KEY", reqParameters.getString(CHECK_KEY));
        } else {
          parameters.remove("CHECK_KEY");
        }
        if (reqParameters.getString(PAYMENT_DATE) != null && !reqParameters.getString(PAYMENT_DATE).equals("")) {
          parameters.put("SOLOPMT_DATE", reqParameters.getString(PAYMENT_DATE));
        } else {
          parameters.remove("SOLOPMT_DATE");
        }
        
        // Set without the empty check, so the key is always written with whatever getString
        // returns; the drop-down sends "6" or "3".
        parameters.put("SOLOPMT_LANGUAGE", reqParameters.getString(PAYMENT_LANGUAGE));
        
        if (reqParameters.getString(PAYMENT_KEYVERSION) != null && !reqParameters.getString(PAYMENT_KEYVERSION).equals("")) {
          parameters.put("SOLOPMT_KEYVERS", reqParameters.getString(PAYMENT_KEYVERSION));
        } else {
          parameters.remove("SOLOPMT_KEYVERS");
        }
        
      } catch (Exception e) {
        // An exception skips the remaining fields, but entries already put or removed stay
        // changed.
        logger.error("Failed to update LatvianSoloPayment parameters!", e);
      }
    }
  }
}
