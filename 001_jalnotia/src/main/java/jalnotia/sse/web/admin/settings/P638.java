/*
 * Edits the settings of another bank payment method, which it looks up by a fixed id. Its flow
 * matches the other settings pages: a POST first runs doPost(ParameterManager, DBModel), which,
 * when action is 1, copies six form fields into the method's parameter map. doGet then fetches the
 * method again and renders a form with three rows of two fields each. getLanguage builds the
 * language select from the stored AAB_LANGUAGE value. initParameters declares the fields that the
 * ParameterManager reads.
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
*  This class shows Ålandsbanken payment settings.
*/

public class P638 extends Adminhouse implements ParameterInitializer {
  private static Logger logger = Logger.getLogger(P638.class);

 /**
 *  Some utility parameters
 */

 final static String ACTION = "action";
 /**
  * Each form field maps to its own stored key: LANGUAGE to AAB_LANGUAGE, MERCHANT_NAME to
  * AAB_RCV_NAME, MERCHANT_ID to AAB_RCV_ID, CHECK_KEY to CHECK_KEY, KEYVERSION to AAB_KEYVERS and
  * ACCOUNT to AAB_RCV_ACCOUNT.
  */
 final static String LANGUAGE = "language";
 final static String MERCHANT_NAME = "merchant_name";
 final static String MERCHANT_ID = "merchant_id";
 final static String CHECK_KEY = "check_key";
 final static String KEYVERSION = "keyversion";
 final static String ACCOUNT = "account";


 /**
  * ACTION and LANGUAGE are registered with 1 and the text fields with 0; ACTION is read with
  * getInt and the rest with getString.
  */
 public void initParameters(ParameterManager pm) {
  pm.addParameter(ACTION, 1);
  pm.addParameter(LANGUAGE, 1);
  pm.addParameter(MERCHANT_NAME, 0);
  pm.addParameter(MERCHANT_ID, 0);
  pm.addParameter(CHECK_KEY, 0);
  pm.addParameter(KEYVERSION, 0);
  pm.addParameter(ACCOUNT, 0);
 }

 /**
  * Marks as selected the option whose value equals the stored AAB_LANGUAGE. When the key is
  * missing or holds another value, no option is marked and the browser shows the first one, "1".
  */
 Select getLanguage(Map<String, String> parameters) {
  String language = parameters.get("AAB_LANGUAGE");
  Select select = new Select()
      .setName(LANGUAGE)
    .addElement(new Option().setValue("1").setSelected("1"
              .equals(language)).addElement("Suomi"))

      .addElement(new Option().setValue("2").setSelected("2"
                .equals(language)).addElement("Sverige"));
  return select;
 }
 public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
  doGet(req, res);
 }

 /**
 *  Output & handle result from the selected method function.
 */

 public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
  HttpSession session = getSession(req, res, "payment", "payment");
  String lang = (String)session.getAttribute("sse.admin.lang");
  Payment payment = null;
  Map<String, String> parameters = new HashMap<String, String>();
  ParameterManager reqParameters;
  reqParameters = new ParameterManager(this, req);
  res.setContentType(getContentType());
  PrintWriter out = res.getWriter();
  // The update runs before the method is fetched below, so the form is built from data read after
  // it.
  if(req.getMethod().equals("POST"))
    doPost(reqParameters, null);
  try {
    PaymentProvider provider = PaymentProvider.getInstance(null);
    payment = provider.getPaymentMethod("alandsbanken", "");
  } catch (Exception e) {
     logger.error("Can't initialize payment method", e);
  }

  // This null check covers both a failed lookup and a method without parameters; either way every
  // field renders empty.
  if (payment != null && payment.getParameters()!= null)
    parameters = payment.getParameters();

  // Elements
  Element content = new BR().addElement(
    new Table().setBorder(0).setWidth("100%").addElement(
      new TR().addElement(
        new TD()
      .addElement(getLabel("alandsbanken_merchant_name",lang))
      .addElement(new BR())
      .addElement(new Input("TEXT", MERCHANT_NAME, parameters.get("AAB_RCV_NAME")==null?"":Utils.htmlentities(parameters.get("AAB_RCV_NAME"))).setSize(30))
    )
    .addElement(
      new TD()
    .addElement(getLabel("alandsbanken_account",lang))
    .addElement(new BR())
    .addElement(new Input("TEXT", ACCOUNT, parameters.get("AAB_RCV_ACCOUNT")==null?"":Utils.htmlentities(parameters.get("AAB_RCV_ACCOUNT"))).setSize(30))
    )
  ).addElement(
      new TR().addElement(
        new TD()
    .addElement(getLabel("alandsbanken_merchant_id", lang))
    .addElement(new BR())
    .addElement(new Input("TEXT", MERCHANT_ID, parameters.get("AAB_RCV_ID")==null?"": Utils.htmlentities(parameters.get("AAB_RCV_ID"))).setSize(30))
    ).addElement(
      new TD().addElement(getLabel("alandsbanken_check_key",lang))
      .addElement(new BR())
      .addElement(new Input("TEXT", CHECK_KEY, parameters.get("CHECK_KEY")==null?"":Utils.htmlentities(parameters.get("CHECK_KEY"))).setSize(30))
    )
  ).addElement(
    new TR()
    .addElement(
      new TD().addElement(getLabel("alandsbanken_keyversion", lang))
      .addElement(new BR())
      .addElement(new Input("TEXT", KEYVERSION, parameters.get("AAB_KEYVERS")==null?"":
           Utils.htmlentities(parameters.get("AAB_KEYVERS"))).setSize(4).setMaxlength(4))
     )
     .addElement(
       new TD()
       .addElement(getLabel("alandsbanken_language",lang))
       .addElement(new BR()).addElement(getLanguage(parameters))
     )
  )
  )
  .addElement(new HR())
  .addElement(getButtonTable(lang));

  // The form posts back to P638 with an empty hidden ACTION field.
  Html html=new Html().addElement(getHead())
    .addElement(
      getBody().addElement(new Form("P638", "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
        .addElement(getCardTable(session, 2, 9,  content, "payment"))
        .addElement(new Input("hidden", ACTION, ""))
      )
    );
      Doctype doctype = (new Doctype.Html40Transitional());
      out.println(doctype.toString());
      out.println(html.toString());
      out.println(timestamp());
      // mark out completed
      out.flush();
      out.close();

 }

 /**
  * Acts only when ACTION is 1. Each text field either overwrites its key when non-empty or removes
  * it when empty. For example, account "" removes AAB_RCV_ACCOUNT while merchant_name "Shop" sets
  * AAB_RCV_NAME to "Shop".
  */
 public void doPost(ParameterManager reqParameters, DBModel model){
  Payment payment = null;
  Map<String, String> parameters = new HashMap<String, String>();
  try {
    PaymentProvider provider = PaymentProvider.getInstance(model);
    payment = provider.getPaymentMethod("alandsbanken", "");
  } catch(Exception e) {
    logger.error("Error initializing Payment: ", e);
  }

  if (payment != null && payment.getParameters()!= null)
    parameters = payment.getParameters();

  if (reqParameters.getInt(ACTION) == 1) {
    try {
      if (reqParameters.getString(MERCHANT_NAME) != null && !reqParameters.getString(MERCHANT_NAME).equals(""))
        parameters.put("AAB_RCV_NAME", reqParameters.getString(MERCHANT_NAME));
      else
        parameters.remove("AAB_RCV_NAME");

      if (reqParameters.getString(ACCOUNT) != null && !reqParameters.getString(ACCOUNT).equals(""))
        parameters.put("AAB_RCV_ACCOUNT", reqParameters.getString(ACCOUNT));
      else
        parameters.remove("AAB_RCV_ACCOUNT");

      if (reqParameters.getString(MERCHANT_ID) != null && !reqParameters.getString(MERCHANT_ID).equals(""))
        parameters.put("AAB_RCV_ID", reqParameters.getString(MERCHANT_ID));
      else
        parameters.remove("AAB_RCV_ID");

      if (reqParameters.getString(CHECK_KEY) != null && !reqParameters.getString(CHECK_KEY).equals(""))
        parameters.put("CHECK_KEY", reqParameters.getString(CHECK_KEY));
      else
        parameters.remove("CHECK_KEY");

      // Unlike the text fields, the language is always written, because the select always sends
      // one of its option values.
      parameters.put("AAB_LANGUAGE", reqParameters.getString(LANGUAGE));

      if (reqParameters.getString(KEYVERSION) != null && !reqParameters.getString(KEYVERSION).equals(""))
        parameters.put("AAB_KEYVERS", reqParameters.getString(KEYVERSION));
      else
        parameters.remove("AAB_KEYVERS");

      } catch(Exception e) {
        // Update errors are logged and not rethrown, so doGet still renders the page.
        logger.error("Error updating parameters!: ", e);
      }
    }
  }
}
