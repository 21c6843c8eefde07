/*
 * Renders and updates the PayPal payment settings form for the admin area. Both GET and POST
 * requests end in doGet. On a POST it first calls the two-argument doPost, which copies the
 * submitted business, notify-version and test-mode values into the map returned by the paypal
 * payment method's getParameters. Only after that does doGet fetch the method again and build the
 * page, so the form shows the values just submitted. Request fields are read through a
 * ParameterManager that initParameters fills with these field names.
 */
package jalnotia.sse.web.admin.settings;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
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
 * Payment - PayPal -settings page
 * 
 */

public class P632
    extends Adminhouse implements ParameterInitializer {

  /**
   * Defines a log4j logger
   */
  private static Logger logger = Logger.getLogger(P632.class);

  // parameters
  static final String ACTION = "action";
  /**
   * Form field names that also serve as the label keys passed to getLabel, while the stored values
   * sit under the shorter map keys business, notify_version and test_mode.
   */
  static final String BUSINESS = "paypal_business";
  static final String NOTIFY_VERSION = "paypal_notify_version";
  static final String TEST_MODE = "paypal_test_mode";

  /**
   * Initialize parameters
   */
  public void initParameters(ParameterManager pm) {
    pm.addParameter(ACTION, 1);
    pm.addParameter(NOTIFY_VERSION, 0);
    pm.addParameter(BUSINESS, 0);
    pm.addParameter(TEST_MODE, 0);
  }

  /**
   * @see jalnotia.sse.Adminhouse#doPost(HttpServletRequest,
   *      HttpServletResponse)
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, java.io.IOException {

    // Posts are drawn by doGet, which checks the request method itself and applies the update
    // before building the form.
    doGet(req, res);

  }

  /**
   * @see jalnotia.sse.Adminhouse#doGet(HttpServletRequest, HttpServletResponse)
   */

  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws javax.servlet.ServletException, java.io.IOException {

    HttpSession session = getSession(req, res, "payment", "payment");
    String lang = (String) session.getAttribute("sse.admin.lang");
    Payment payment = null;
    Map<String,String> parameters = new HashMap<String,String>();
    ParameterManager reqParameters = new ParameterManager(this, req);

    res.setContentType(getContentType());
    java.io.PrintWriter out = res.getWriter();

    // The update runs before the payment method is fetched below, so the rendered fields reflect
    // the values from this submit; it is called with no DBModel.
    if ( req.getMethod().equals("POST") )
      doPost(reqParameters, null);

    try {
      // getInstance is given a null model here, and a failed lookup is only logged, so payment
      // keeps its initial null value.
      PaymentProvider provider = PaymentProvider.getInstance(null);
      payment = provider.getPaymentMethod("paypal", "");
    }
    catch(Exception e) {
      logger.error("Can't initialize PayPalPayment method", e);
    }

    // With no parameter map from the payment method, the empty HashMap stays in place, and every
    // field below starts blank or unchecked.
    if (payment.getParameters() != null)
      parameters = payment.getParameters();

    // The box is checked only when the stored test_mode is exactly "1". A missing key or any other
    // value, such as "0", leaves it unchecked.
    Input testMode = new Input().setType("CHECKBOX").setName(TEST_MODE).setValue("1").setChecked(parameters.get("test_mode") == null?false:parameters.get("test_mode").equals("1"));
    Element content =
      new BR().addElement
      (new org.apache.ecs.html.Table().setBorder(0).setWidth("80%")
       .addElement
       (new TR()
        .addElement
        (new TD()
         .addElement(getLabel(BUSINESS, lang))
         .addElement(new BR())
         .addElement
         (new Input("TEXT",
                    BUSINESS,
                    (parameters.get("business")==null?"":Utils.htmlentities(parameters.get("business")))).setSize(25))))
       .addElement
       (new TR()
        .addElement
        (new TD()
         .addElement(getLabel(TEST_MODE, lang))
         .addElement(new BR())
         .addElement(testMode).addElement(new TD().addElement("&#160;").addElement(new BR()).addElement("&#160;"))))
       .addElement
       (new TR()
        .addElement
        (new TD()
         .addElement(getLabel(NOTIFY_VERSION, lang))
         .addElement(new BR())
         .addElement
         (new Input("TEXT",
                    NOTIFY_VERSION,
                    (parameters.get("notify_version")==null?
                     "":Utils.htmlentities(parameters.get("notify_version")))).setSize(3)))
        .addElement(new TD().addElement("&#160;").addElement(new BR()).addElement("&#160;")))
       .addElement
       (new TR()
        .addElement
        (new TD()
         .addElement(getLabel("paypal_administration", lang))
         .addElement(new BR()).addElement(new A().setTarget("_blank").setHref("http://www.paypal.com").addElement("http://www.paypal.com")))))
      .addElement(new HR())
      .addElement(getButtonTable(lang));

    // The hidden action field is sent empty unless something on the page sets it, and doPost
    // applies changes only when it reads as 1.
    Html html =
      new Html()
      .addElement(getHead())
      .addElement
      (getBody()
       .addElement
       (new Form("P632",
                 "POST",
                 "application/x-www-form-urlencoded")
        .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
        .addElement(getCardTable(session, 4 , 2 , content, "payment"))
        .addElement(new Input("hidden", ACTION, "")) ) );

    Doctype doctype = new Doctype.Html40Transitional();
    out.println(doctype.toString());
    out.println(html.toString());
    out.println(timestamp());
    out.flush();
    out.close();

  }

  /**
   * Does all updates
   * @param reqParameters wrapped request parameters.
   */
  public void doPost(ParameterManager reqParameters, DBModel model) {

    Payment payment = null;
    Map<String,String> parameters = new HashMap<String,String>();
    try {
      // Uses the caller's model, which doGet passes as null; a failed lookup is logged and payment
      // stays null.
      PaymentProvider provider = PaymentProvider.getInstance(model);
      payment = provider.getPaymentMethod("paypal", "");
    }
    catch(Exception e) {
      logger.error("Error when initializing PayPalPayment", e);
    }

    if (payment.getParameters() != null)
      parameters = payment.getParameters();

    // Edits apply only when action is 1. Any other post leaves the parameter map untouched.
    if (reqParameters.getInt(ACTION) == 1) {
      try {
        // A browser does not send an unchecked checkbox at all, so wasGiven decides the value:
        // present gives "1", absent gives "0". The key is always written, never removed.
        parameters.put("test_mode", (reqParameters.wasGiven(TEST_MODE)==true?"1":"0"));
        // A null or empty business removes the key. Otherwise the trimmed value is stored, so " x
        // " becomes "x", and an entry of only spaces is stored as an empty string.
        if ((reqParameters.getString(BUSINESS) != null) && !reqParameters.getString(BUSINESS).equals("") )
          parameters.put("business", reqParameters.getString(BUSINESS).trim());
        else
          parameters.remove("business");
        // Same rule as for business: the key is removed on null or empty input and stored trimmed
        // otherwise.
        if ((reqParameters.getString(NOTIFY_VERSION) != null) && !reqParameters.getString(NOTIFY_VERSION).equals("") )
          parameters.put("notify_version", reqParameters.getString(NOTIFY_VERSION).trim());
        else
          parameters.remove("notify_version");
      }
      catch (Exception e) {
        logger.error("Error when updating PayPalPayment parameters!", e);
      }
    }
  }
}
