/*
 * Mails an error report built from a posted form to a fixed support address, then answers with a
 * short HTML page saying whether sending worked. doPost takes the subject and sender from hidden
 * form fields, lists every request parameter as a "name: value" line, appends a stack trace that
 * other code left in the session, and passes the result to EMail.sendEMail with the workspace SMTP
 * host. GET requests are redirected to the admin login page.
 */
package jalnotia.sse.web.admin;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.mail.internet.InternetAddress;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.util.EMail;
import jalnotia.util.TextUtils;
import jalnotia.workspace.WorkspaceDefaults;

public class SendErrorReportServlet extends Adminhouse {
  
  /**
   * Session key doPost reads the stack trace from; it is public so code storing the trace uses the
   * same name.
   */
  public static final String STACKTRACE_SESSION_ATTR = "stacktrace";
  private static Logger logger = Logger.getLogger(SendErrorReportServlet.class);
  private static final String WORKSPACE_SUPPORT = "helpdesk@support.example";
  private static final String DEFAULT_FROM_ADDRESS = "unknown@example.com";
    

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    res.sendRedirect(AdminRoot+"Login");
  }

  @SuppressWarnings("unchecked")
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    HttpSession session = getSession(req, res);
    PrintWriter out = res.getWriter();

    boolean success = true;

    try {
      String header = "" + TextUtils.getNullAsEmpty(req.getParameter("hidden.header"));
      String from = "" + TextUtils.getNullAsEmpty(req.getParameter("hidden.from"));
      
      // The stacktrace is stored in the session.
      String stack = "";
      // Without a stored trace the body still ends with "stacktrace: " followed by nothing.
      if (session.getAttribute(STACKTRACE_SESSION_ATTR) != null)
        stack = (String) session.getAttribute(STACKTRACE_SESSION_ATTR);

      // The inputted information is appended as "name: value" lines.
      Enumeration<String> e = req.getParameterNames();
      String params = "";
      // Every parameter is listed, including hidden.header and hidden.from, so a post with
      // hidden.from=x produces the line "hidden.from: x".
      while (e.hasMoreElements()) {
        String name = e.nextElement();
        String value = TextUtils.getNullAsEmpty(req.getParameter(name));
        params += name + ": " + value + "\n";
      }

      // Appending the stacktrace
      params += "\nstacktrace: " + stack;

      // ...and copy it to the message body.
      String message = "" + params;

      // If no from address was provided, use a dummy value instead.
      if (from == null || from.trim().length() == 0) {
        // A blank or whitespace-only sender is replaced with the fixed default before it is parsed
        // as an address.
        from = DEFAULT_FROM_ADDRESS;
      }
      
      
      // Sending the error message.
      InternetAddress fromAddress = new InternetAddress(from);
      InternetAddress toAddress = new InternetAddress(WORKSPACE_SUPPORT);

      EMail.sendEMail(fromAddress, toAddress, header, message, WorkspaceDefaults.getSMTPHostURL());

    } catch (Exception ex) {
      // If sending the message fails, we will give a message to the user.
      success = false;
      // Any failure sets success to false, so only this page is written and the confirmation below
      // is skipped.
      out.write("<html><body><h2>A problem has occurred while sending your report.</h2>\n"
          + "<p>The stacktrace of the error you were reporting on is written to Workspace's error log. "
          + "You can get it from there, and send it to Workspace support (helpdesk@support.example), "
          + "with an explanation of the situation that caused the error.</p></body></html>");
      logger.error("Error in sending Workspace error report.", ex);
    }

    if (success) {
      out.write("<html><body><h2>Your report has been submitted.</h2></body></html>");
    }

    out.flush();
    out.close();
  }

  @Override
  public void destroy() {
    super.destroy();
  }

}
