/*
 * Edits the settings of one bank payment method, which it looks up by a fixed id. A POST first
 * goes to doPost(ParameterManager, DBModel). When action is 1, that method copies the merchant id,
 * check key and test-mode flag from the request into the method's parameter map under the keys
 * SID, CHECK_KEY and TEST_MODE. doGet then fetches the method again and renders a form filled with
 * those values. initParameters declares the request fields that the ParameterManager built in
 * doGet reads.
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
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
*  This class shows Handelsbanken payment settings.
*/

public class P637 extends Adminhouse implements ParameterInitializer {
  private static Logger logger = Logger.getLogger(P637.class);

 /**
 *  Some utility parameters
 */

 final static String ACTION = "action";
 /**
  * These are form field names; the stored values use the different keys SID, CHECK_KEY and
  * TEST_MODE.
  */
 final static String MERCHANT_ID = "merchant_id";
 final static String CHECK_KEY = "check_key";
 final static String USE_TEST_MODE = "use_test_mode";

 /**
  * ACTION is registered with 1 and later read with getInt; the text fields and the checkbox are
  * registered with 0 and read with getString or wasGiven.
  */
 public void initParameters(ParameterManager pm) {
  pm.addParameter(ACTION, 1);
  pm.addParameter(MERCHANT_ID, 0);
  pm.addParameter(CHECK_KEY, 0);
  pm.addParameter(USE_TEST_MODE, 0);
 }

 /**
  * A browser POST passes through doGet, which detects it with getMethod and runs the update before
  * rendering.
  */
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
  // Passing this servlet lets the manager use the field declarations from initParameters.
  reqParameters = new ParameterManager(this, req);
  res.setContentType(getContentType());
  PrintWriter out = res.getWriter();
  // The update runs before the method is fetched below, so the form is built from data read after
  // the update.
  if(req.getMethod().equals("POST"))
    doPost(reqParameters, null);
  try {
    DBModel model = null;
    PaymentProvider provider = PaymentProvider.getInstance(model);
    payment = provider.getPaymentMethod("handelsbanken", "");
  } catch (Exception e) {
     // The failure is only logged, and rendering continues.
     logger.error("Can't initialize payment method", e);
  }

  // When the method has no parameter map, the empty HashMap stays, so the text fields render empty
  // and the checkbox unchecked.
  if (payment.getParameters()!= null)
    parameters = payment.getParameters();

  // Checked only when TEST_MODE is exactly "1", the value doPost stores for a ticked box.
  Input testMode =  (new Input())
    .setType("CHECKBOX")
    .setName(USE_TEST_MODE)
    .setValue("1")
    .setChecked("1".equals(parameters.get("TEST_MODE")));

  // Elements
  Element content = new BR().addElement(
    new Table().setBorder(0).setWidth("100%").addElement(
      new TR().addElement(
        new TD()
      .addElement(getLabel("handelsbanken_merchant_id",lang))
      .addElement(new BR())
      .addElement(new Input("TEXT", MERCHANT_ID, TextUtils.getNullAsEmpty(Utils.htmlentities((parameters.get("SID"))))).setSize(30))
      )
      )
  .addElement(new BR()).addElement(
      new TR().addElement(
        new TD()
    .addElement(getLabel("handelsbanken_check_key",lang))
    .addElement(new BR())
    .addElement(new Input("TEXT", CHECK_KEY, TextUtils.getNullAsEmpty(Utils.htmlentities((parameters.get("CHECK_KEY"))))).setSize(30))
    )
  ).addElement(
    new TR().addElement(
      new TD().addElement(new BR())
      .addElement(getLabel("handelsbanken_use_testing",lang))
      .addElement("&#160;")
      .addElement(testMode))
      )
  )
  .addElement(new HR())
  .addElement(getButtonTable(lang));

  // The form posts back to P637 with an empty hidden ACTION field.
  Html html=new Html().addElement(getHead())
    .addElement(
      getBody().addElement(new Form("P637", "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
        .addElement(getCardTable(session, 2, 8,  content, "payment"))
        .addElement(new Input("hidden", ACTION, ""))
      )
    );
      // The doctype, the page and the timestamp are printed as separate lines.
      Doctype doctype = (new Doctype.Html40Transitional());
      out.println(doctype.toString());
      out.println(html.toString());
      out.println(timestamp());
      // mark out completed
      out.flush();
      out.close();

 }

 /**
  * Acts only when ACTION is 1. A non-empty field overwrites its key and an empty or absent one
  * removes the key. For example, merchant_id "" deletes SID.
  */
 public void doPost(ParameterManager reqParameters, DBModel model){
  Payment payment = null;
  Map<String, String> parameters = new HashMap<String, String>();
  try {
    PaymentProvider provider = PaymentProvider.getInstance(model);
    payment = provider.getPaymentMethod("handelsbanken", "");
  } catch(Exception e) {
    logger.error("Error initializing Payment: ", e);
  }

  if (payment.getParameters()!= null)
    parameters = payment.getParameters();

  if (reqParameters.getInt(ACTION) == 1) {
    try {
      if (reqParameters.getString(MERCHANT_ID) != null && !reqParameters.getString(MERCHANT_ID).equals(""))
        parameters.put("SID", reqParameters.getString(MERCHANT_ID));
      else
        parameters.remove("SID");
      if (reqParameters.getString(CHECK_KEY) != null && !reqParameters.getString(CHECK_KEY).equals(""))
        parameters.put("CHECK_KEY", reqParameters.getString(CHECK_KEY));
      else
        parameters.remove("CHECK_KEY");
      // An unticked checkbox is not sent by the browser, so wasGiven tells the two states apart:
      // sent gives "1", absent gives "0".
      parameters.put("TEST_MODE", reqParameters.wasGiven(USE_TEST_MODE)?"1":"0");
      } catch(Exception e) {
        // Update errors are logged and not rethrown, so the page still renders.
        logger.error("Error updating parameters!: ", e);
      }
    }
  }
}
