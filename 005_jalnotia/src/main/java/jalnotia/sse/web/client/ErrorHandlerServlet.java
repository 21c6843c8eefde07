/*
 * Turns a user's error report into an email. doPost combines the stack traces kept in the session
 * with the name, email and description from the form, and mails them to the recipient stored in
 * the session. It then invalidates the session and redirects to the session's redirect URL. GET
 * requests get 404.
 */
package jalnotia.sse.web.client;

import java.io.IOException;
import java.util.Date;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.util.EMail;
import jalnotia.workspace.WorkspaceDefaults;

public class ErrorHandlerServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger(ErrorHandlerServlet.class);
	/**
	 * Session attribute names read by doPost: the stack trace text, the report recipient address
	 * and the page to return to afterwards.
	 */
	public static final String SESSION_ATTRIBUTE = "stacktrace";
	public static final String ERROR_RECIPIENT_EMAIL ="error_report_recipient";
	public static final String REDIRECT_URL = "redirect_url";
	private static final String SUBJECT="Automatic error-report";
	
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{	
		String stacktraces =(String)request.getSession().getAttribute(SESSION_ATTRIBUTE);
		// Form fields that are absent are reported as "n/a".
		String personName = (request.getParameter("name") != null)? request.getParameter("name") : "n/a";
		String personEmail = (request.getParameter("email") != null) ? request.getParameter("email") : "n/a";
		String personComment = (request.getParameter("description") != null) ? request.getParameter("description") : "n/a";
		String redirectUrl = (String) request.getSession().getAttribute(REDIRECT_URL);
		InternetAddress recipient = null;
		
		try
		{
			// The address is parsed with strict checking, so a missing or malformed recipient
			// throws and no mail is sent; the exception is only logged.
			recipient = new InternetAddress((String)request.getSession().getAttribute(ERROR_RECIPIENT_EMAIL),true);
			if(recipient != null)
			{
				
				StringBuffer compiledMessage = new StringBuffer();
				compiledMessage.append("This is auto-generated error report ").append("\n")
				.append("Date : ").append(new Date().toString()).append("\n")
				.append("Person who produced the error : ").append(personName).append("\n")
				.append("Person's contact email :").append(personEmail).append("\n")
				.append("------ Stack trace---------").append("\n")
				.append(stacktraces).append("\n")
				.append("-------Person's comment on the error -------").append("\n")
				.append(personComment).append("\n");
				
				// The recipient address is used as both sender and receiver.
				EMail.sendEMail(recipient, recipient, SUBJECT,compiledMessage.toString(),WorkspaceDefaults.getSMTPHostURL());
				
			}
			
		}catch(Exception ex)
		{
			logger.error("error is caught while trying to send error-report email "+ex);
		}
		finally //finaly to make anyway forwarding message
		{
			// The session is invalidated before redirecting, which drops the stored stack traces
			// and recipient. Without a redirect URL the answer is 404, even when the mail went
			// out.
			if(redirectUrl != null && !redirectUrl.equals(""))
			{
				request.getSession().invalidate();
				response.sendRedirect(redirectUrl);  
			}else
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
		
	}
	
}
