/*
 * Builds a block of client-side JavaScript as a string, picked by the request's script parameter,
 * and writes it as the whole response with the servlet's content type. The session language
 * selects the labels embedded in the script text for the status array, confirm prompts, alerts and
 * prompts. Only two values of script produce code. P111 yields functions that fill hidden fields
 * of order_form and submit it, mostly back to P111. P112 yields functions that drive the page's
 * first form through its action field. Any other value, or no parameter, sends an empty body.
 */
package jalnotia.sse.web.admin;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jalnotia.sse.Adminhouse;
import jalnotia.util.Utils;

/**
 * Sends page-specific JavaScript for the admin pages.
 */
public class JavaScript extends Adminhouse {

  // Overrides Adminhouse.doGet().
  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws IOException, ServletException {

    // Get the HTTP session.
    HttpSession session = getSession(req, res);

    // Get the session language.
    String lang = (String) session.getAttribute("sse.admin.lang");

    // Initialise the script code.
    String script = "";
    // Collects the script text; it stays empty when no branch below matches.
    String js = "";

    // Choose which script to send.
    if (req.getParameter("script") != null) {
      // script starts as "" so the equals tests below run safely when the parameter is absent.
      script = req.getParameter("script");
    }
    if (script.equals("P111")) {
      // Each status label is URL-encoded as UTF-8 before it goes into the array, so a space
      // becomes '+' and non-ASCII characters become percent escapes. changeStatus submits only
      // when the selected option value is not -1.
      js += "var status_text = new Array('"
          + URLEncoder.encode(getLabel("status_0", lang), "UTF-8") + "', '"
          + URLEncoder.encode(getLabel("status_1", lang), "UTF-8") + "', '"
          + URLEncoder.encode(getLabel("status_2", lang), "UTF-8") + "', '"
          + URLEncoder.encode(getLabel("status_3", lang), "UTF-8") + "', '"
          + URLEncoder.encode(getLabel("status_4", lang), "UTF-8") + "', '"
          + URLEncoder.encode(getLabel("status_5", lang), "UTF-8") + "');\n" + "function changeStatus() {\n"
          + "  with(document.order_form) {\n" + "    status="
          + "state_select" + ".options["
          + "state_select" + ".selectedIndex].value;\n"
          + "    if(status != -1) {\n" + "      "
          + "todo" + ".value='"
          + "changestatus" + "';\n"
          + "      action = \"P111\";\n"
          + "      target = \"_self\"\n" + "      submit();\n" + "    }\n"
          + "  }\n" + "}\n" + "\n";
      js += "function cancelClick() {\n"
          + "  with(document.order_form) {\n" + "    todo.value = 'cancel';\n"
          + "    action = \"P111\";\n" + "    target = \"_self\"\n"
          + "    submit();\n" + "  }\n"
          + "  return false;\n" + "}\n" + "\n";

      js += "function okClick(act) {\n"
          + "  with(document.order_form) {\n" + "    todo.value = act;\n"
          + "    action = \"P111\";\n" + "    target = \"_self\";\n"
          + "    submit();\n" + "  }\n"
          + "  return false;\n" + "}\n" + "\n";

      js += "function removeInvoice(invoiceId) {\n"
          + "  with(document.order_form) {\n" + "    to_be_removed.value = invoiceId;"
          + "    todo.value = 'remove_invoice';"
          + "    action = \"P111\";\n" + "    target = \"_self\";\n"
          + "    submit();\n" + "  }\n"
          + "  return false;\n" + "}\n" + "\n";

      // Single quotes in the label are escaped because it sits inside a single-quoted JavaScript
      // string; for example, It's becomes It\'s.
      js += "function removeOrder() {\n"
          + "  if(confirm('"
          + Utils.replace(getLabel("really_delete_order", lang), "'", "\\'")
          + "')) {\n" + "    with(document.order_form) {\n" + "      "
          + "todo" + ".value = '"
          + "remove_order" + "';"
          + "      action = \"P111\";\n" + "      target = \"_self\";\n"
          + "      submit();\n" + "    }\n" + "  }\n"
          + "  return false;\n" + "}\n" + "\n";

      js += "function restoreOrder() {\n"
          + "  if(confirm('"
          + Utils.replace(getLabel("really_restore_order", lang), "'", "\\'")
          + "')) {\n" + "    with(document.order_form) {\n" + "      "
          + "todo" + ".value = '"
          + "restore_order" + "';"
          + "      action = \"P111\";\n" + "      target = \"_self\";\n"
          + "      submit();\n" + "    }\n" + "  }\n"
          + "  return false;\n" + "}\n" + "\n";

      // Here the action is prefixed with AdminRoot, and no target is set, so the form keeps
      // whatever target it already has.
      js += "function showInvoice(invoiceId) {\n" + "  with(document.order_form) {\n" + "    invoice_id.value = invoiceId;\n" + "    action = \"" +
        AdminRoot + "P116\";\n"
          + "    submit();\n" + "  }\n" + "}\n" + "\n";

      js += "function sendOrderConfirmation() {\n" + "  with(document.order_form) {\n" + "    todo.value=\"send_oc\";\n" + "    action = \"" +
        AdminRoot + "P111\";\n" + "    target = \"_self\";\n" + "    submit();\n" + "  }\n" + "}\n" + "\n";

    } else if (script.equals("P112")) {
      js += "function cancelClick() {\n"
          + "  document.forms[0].action.value = 'cancel';\n"
          + "  document.forms[0].submit();\n" + "  return false;\n" + "}\n"
          + "\n";

      // This label sits inside a double-quoted literal, so double quotes are escaped instead of
      // single quotes.
      js += "function deleteClick() {\n" + "  if(confirm(\""
          + Utils.replace(getLabel("confirm_delete_customer", lang), "\"", "\\\"") + "\")) {\n"
          + "    document.forms[0].action.value = 'delete';\n"
          + "    document.forms[0].submit();\n" + "  }\n"
          + "  return false;\n" + "}\n" + "\n";
      
      // The alert blocks saving only when a password is typed and differs from password2; with an
      // empty password field the form submits 'save' without comparing.
      js += "function okClick() {\n" +
            "  if (document.forms[0].password.value != '' &&" +
            " document.forms[0].password.value != document.forms[0].password2.value) {\n"+
            "    alert('"+ Utils.replace(getLabel("long_confirm_error", lang), "'", "\\'")+ "');\n"
          + "  } else {\n"
          + "    document.forms[0].action.value = 'save';\n"
          + "    document.forms[0].submit();\n" + "  }\n"
          + "  return false;\n" + "}\n" + "\n";

      // prompt returns null on Cancel, and both null and empty text skip the submit, so no empty
      // comment is posted.
      js += "function addClick() {\n  var text =  prompt('"
          + Utils.replace(getLabel("insert_comment", lang),
                          "'", "\\'") + "', '');\n"
          + "  if (text != null && text != '') {\n"
          + "    document.forms[0].action.value = 'add_comment';\n"
          + "    document.forms[0].actionvalue.value = text;\n"
          + "    document.forms[0].submit();\n" + "  }\n"
          + "  return false;\n" + "}\n" + "\n";

      // Inverts the checked state of each del_comment box.
      js += "function selectClick() {\n  "
          + "var boxes = document.forms[0].del_comment;  "
          + "for(var i=0; i<boxes.length; i++)"
          + "    boxes[i].checked = !boxes[i].checked;" + "}\n\n";
    }

    // Write the script out.
    PrintWriter out = null;

    // IOException from the writer is swallowed; the finally block closes the writer if print
    // failed before the close above, and a second close on a PrintWriter has no effect.
    try {

      // Set the content type.
      res.setContentType(getContentType());

      // Send the script.
      out = res.getWriter();
      out.print(js);
      out.flush();
      out.close();
    } catch (java.io.IOException e) {
    } finally {
      if (out != null) {
        out.close();
      }
    }

  }
}
