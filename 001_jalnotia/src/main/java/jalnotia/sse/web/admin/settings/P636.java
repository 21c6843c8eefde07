/*
 * Shows a popup page for adding a payment method. The page offers one new custom entry and each
 * inactive method in a single select box. doPost hands every request to doGet, which reads the
 * action parameter and, for the OK value, calls doSomeThing to add the selected id. Only after
 * that does it call makeThePage to build the form and wrap it in a card. When an add succeeds, the
 * page's onload script reloads the opener window at PaymentSelectSettings and closes the popup.
 */
package jalnotia.sse.web.admin.settings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
*  This class adds new payment methods in a popup window.
*/

public class P636 extends Adminhouse {
 /**
 *  Parameters transferred from client; PAYMENT_SELECT is the name of the selection box.
 */
 public static final String ACTION = "action";
 /**
  * Serves both as the select box's name in makeThePage and as the request parameter that
  * doSomeThing reads the chosen payment id from.
  */
 public static final String PAYMENT_SELECT = "payment_select";

 /**
 *  Value of parameter transferred to client
 */

 static final int OK = 4;

 /**
 *  Value of parameter transferred to client
 */

 static final int CANCEL = 0;

 /**
  * The form posts back to this servlet, so POST and GET share one path.
  */
 public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
  doGet(req, res);
 }

 /**
 *  Output & handle result from the selected method function.
 */

 public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
  HttpSession session = getSession(req, res, null, "payment");
  // The admin language picks the text for every getLabel call on this page.
  String lang = (String)session.getAttribute("sse.admin.lang");

  Html html=new Html();
  // Set only by a successful add; it switches on the onload script that refreshes the opener and
  // closes this window.
  boolean reload = false;

  try {
   DBModel model=null;
   PaymentProvider provider = PaymentProvider.getInstance(model);

   // Parameters from HTML
   String actionStr = req.getParameter(ACTION);

   // Stays 0 (CANCEL) when parsing fails, e.g. action "abc" throws NumberFormatException, which is
   // swallowed, so nothing is added.
   int action=0;

   if (actionStr != null && !actionStr.equals("")) {
    try {
     action = Integer.parseInt(actionStr);
    } catch(NumberFormatException nfe) {
    }

    // For action "4" this returns addPayment's result; any value other than 0 or 4 goes through
    // doSomeThing and returns false.
    if (action!=CANCEL) reload = doSomeThing(action, req, model);
   }

   // Page objects etc...
   String name = getLabel("adding_new_payment", lang);
   String title = getLabel("paymentsystems", lang)+" - "+name;
   // Built after any add has run, so the method lists are read after addPayment.
   ElementContainer content = makeThePage(provider, req, lang);
   Body body = getBody();
   // After a successful add the opener is sent to PaymentSelectSettings and reloaded, and the
   // popup closes itself.
   if (reload) {
    body.setOnLoad(
      "window.opener.location.href='"+AdminRoot+"PaymentSelectSettings?';\n"
    +"window.opener.location.reload();\n"
     +"window.close();\n"
     +"return false;");
   }

   // SubmitToMain sets the form target to _self, so the post lands in this popup rather than
   // another window, and then calls Submit with the action value.
   html.addElement(getHead()
   .addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2").setSrc(BuildConstants.getHTMLRoot()+"open.js"))
   .addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2")
   .addElement(
    "function SubmitToMain(value) {\n" +
    "  document.forms[0].target='_self';\n" +
    "  Submit(value);\n" +
    "}\n"
    )))
   .addElement(body.addElement(getOneCard(name, content, title, "P636", lang)));

   Document doc = new Document().setDoctype(new Doctype.Html40Transitional()).setHtml(html);
   res.setContentType(getContentType());
   PrintWriter out = res.getWriter();
   doc.output(out);

   // The timestamp is printed after the whole document, outside the html element.
   out.println(timestamp());

   // mark out completed
   out.flush();
   out.close();
   return;
  } catch(Exception e) {
   // Any failure, including a non-numeric custom id suffix in makeThePage, reaches the container
   // wrapped in WorkspaceExceptionWrapper.
   throw new WorkspaceExceptionWrapper(e);
  }
 }

 /**
  * Returns true only when action is OK, the selected id is non-empty and addPayment reports
  * success; every other case returns false without touching the provider.
  */
 boolean doSomeThing(int action, HttpServletRequest req, DBModel model) throws Exception {
  PaymentProvider provider = PaymentProvider.getInstance(model);

  boolean ok = false;

  if (action == OK) {
   String id = req.getParameter(PAYMENT_SELECT);
   if (id!=null && !id.equals("")) ok = provider.addPayment(id);
  }
  return ok;
 }

 ElementContainer makeThePage(PaymentProvider provider, HttpServletRequest req, String lang) throws Exception {
  TableTool tt = new TableTool();
  tt.setZebra(true);

  Payment payments[] = null;

  // Inactive methods are the ones listed as addable, after the custom entry.
  payments = provider.getPaymentMethods(PaymentProvider.INACTIVE);

  Select paymentSelect = new Select(PAYMENT_SELECT);

  // add first the custom payment, numbered after the biggest existing "custom_N"
  Payment[] customPayments = provider.getPaymentMethods(PaymentProvider.CUSTOM);

  // Custom ids are expected as "custom_N"; substring(7) drops the seven-character prefix. For
  // custom_3 and custom_12, biggest becomes 12 and the new entry is custom_13. With no custom
  // methods it becomes custom_1.
  int biggest = 0;
  int pos;
  String id;
  for (int i=0; i < customPayments.length; i++) {
   id = customPayments[i].getPaymentId();
   pos = Integer.parseInt(id.substring(7));
   if (biggest < pos)
    biggest = pos;
  }

  // Added first, so the new custom entry is the option selected by default.
  paymentSelect.addElement("<option value=\"custom_"+(biggest+1)+"\">"+"CUSTOM"
    +" - "+"Custom_"+(biggest+1));


  // Each option's value is the payment id that doSomeThing passes to addPayment, and its text is
  // "type - name".
  for (int i = 0; i < payments.length; i++) {
   paymentSelect.addElement("<option value=\""+payments[i].getPaymentId()+"\">"+payments[i].getType()
     +" - "+payments[i].getName());
  }

  Table table = new Table().setWidth("100%")
  .addElement(new TR()
   .addElement(new TD()
   .addElement(paymentSelect))
  );

  Input okButton = new Input("BUTTON", "ok", "    "+getLabel("add", lang)+"    ");
  // Sends OK (4) as the action; the close button below only closes the window and posts nothing.
  okButton.setOnClick("SubmitToMain("+OK+")");
  Input cancelButton = new Input("BUTTON", "ok", "    "+getLabel("close", lang)+"    ");
  cancelButton.setOnClick("JavaScript:window.close();");

  Table buttonTable = new Table().setBorder(0).setWidth("90%")
  .addElement(new TR()
   .addElement(new TD()
    .setAlign("right")
    .addElement(okButton)
    .addElement("&#160;")
    .addElement(cancelButton)
    )
  );

  // The hidden ACTION field starts empty, and an empty action skips doSomeThing at the check in
  // doGet.
  Form form = new Form("P636?", "POST", "application/x-www-form-urlencoded")
  .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
  .addElement(new Input("HIDDEN", ACTION, ""))
  .addElement(new HR())
  .addElement(table)
  .addElement(new HR())
  .addElement(buttonTable.toString());

  return new ElementContainer().addElement(form);
 }

}
