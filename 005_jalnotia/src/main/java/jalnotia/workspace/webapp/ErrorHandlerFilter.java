/*
 * Turns any throwable escaping the rest of the filter chain into an HTML error-report form written
 * into the response. When the throwable is a WorkspaceExceptionWrapper, such as the one
 * ManagerFactoryFilter throws, the database name it carries is logged and sent with the form. The
 * wrapped cause, and then the root cause of a ServletException, become the throwable that is
 * reported. Client aborts and AccessDeniedException end the request quietly. Every other throwable
 * is logged, and getErrorReportPage builds the page with ECS elements, storing the stack trace in
 * the session along the way.
 */
package jalnotia.workspace.webapp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;
import org.apache.ecs.html.Title;
import org.apache.log4j.Logger;

import jalnotia.util.Utils;
import jalnotia.workspace.AccessDeniedException;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;

/**
 * If any other filter shows errors during filter chain for example in db error 
 * when db transaction is commited then the error-page can be created for user
 */
public class ErrorHandlerFilter implements Filter {

  private static Logger logger = Logger.getLogger(ErrorHandlerFilter.class);
  
  public void init(FilterConfig config) throws ServletException {
    // not used
  }

  /**
   * Never rethrows: after a failure the container sees a normal return, and the response holds
   * whatever the chain wrote plus the error page.
   */
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException {
    // Only the request is checked, because getErrorReportPage needs the HTTP session and request
    // URL; the response is used only through the generic ServletResponse API.
    if (!(req instanceof HttpServletRequest)) {
      throw new IllegalArgumentException("This filter can only be used to filter HttpServletRequests!!");
    }
    
    HttpServletRequest httpReq = (HttpServletRequest) req;
    
    
    // Catches Throwable, so Errors such as OutOfMemoryError also end up on the error page.
    try {
      filterChain.doFilter(req, res);
      
    } catch (Throwable e) {
    
      Throwable t = e;
      
      String database = null;
      // Unwrapping order matters. For example, a wrapper around a ServletException whose root
      // cause is an SQLException yields database from the wrapper and t as the SQLException.
      if(t instanceof WorkspaceExceptionWrapper) {
        WorkspaceExceptionWrapper wew = (WorkspaceExceptionWrapper)t;
        database = wew.getDatabase();
        t = t.getCause();
      }
      
      // checks if the throwable was wrapped into a ServletException, if it was
      // use it's root cause
      if (t instanceof ServletException) {
        ServletException se = (ServletException) t;
        if (se.getRootCause() != null) {
          t = se.getRootCause();
        }
      }
      
      
      // Matched by class-name substring, so a ClientAbortException from any package counts. The
      // client has gone, so nothing is logged or written.
      if(t.getClass().getName().indexOf("ClientAbortException")!=-1) {
        return;
      }

      // Returns before logging, so denied requests leave no error entry.
      if (t instanceof AccessDeniedException) {
        // The AccessDeniedException is handled by being eaten by the errorhandler filter.  No other existing solution
        // found for directing the access denied to the right page.
        return;
      }


      // The database prefix matches the NDC tag format ManagerFactoryFilter uses, so entries from
      // both filters line up.
      logger.error("[db:" + (database!=null ? database : "(n/a)") + "] Throwable caught, displaying error form to user", t);

      // write error page to user
      Writer writer = null;
      try {
        
        // getWriter throws IllegalStateException when the chain already called getOutputStream, so
        // the stream is tried next.
        try {
          writer = res.getWriter();
        
        } catch (IllegalStateException iseWriter) {
          logger.warn("Trying to get writer for displaying error report page threw IllegalStateException. Now trying to get the stream.");
          try {
            OutputStream outStream = res.getOutputStream();
            // OutputStreamWriter without a charset uses the platform default encoding, not the
            // response encoding.
            writer = new OutputStreamWriter(outStream);
          
          } catch (IllegalStateException iseStream) {
            // If the stream also fails, writer stays null and the user gets no page.
            logger.warn("Could not get the stream either. I can do no more...");
          }
        }
        if(writer != null) {
          PrintWriter pWriter = new PrintWriter(writer);
          String errorReportPage = this.getErrorReportPage(database, httpReq, t);
          pWriter.write(errorReportPage);
          writer.flush();
        }
        
      } finally {
        // Closing the writer also closes the underlying response writer or stream, so nothing more
        // can be written to this response.
        if(writer != null) {
          writer.close();
        }
      }
    }
  }

  public void destroy() {
    // not used
  }
  
  
  /**
   * Builds the full page as a string. getSession() creates a session if none exists, so the stack
   * trace can always be stored under "stacktrace".
   */
  protected String getErrorReportPage(String database, HttpServletRequest request, Throwable t) {
    // store the stack trace in the session for the error report
    request.getSession().setAttribute("stacktrace", jalnotia.util.Utils.getStackTrace(t));
    // A missing admin user becomes an empty hidden field.
    String user = (String)request.getSession().getAttribute("sse.admin.user");
    String reqUrl = request.getRequestURL().toString();
    if(request.getQueryString() != null) {
      reqUrl = reqUrl.concat("?").concat(request.getQueryString());
    }
    
    // Visible part of the form: a heading, an apology, name and email inputs (the email field is
    // named hidden.from), a 10x70 description area, and submit and reset buttons.
    Table errorTable =
      new Table()
      .addElement(
          new TR().addElement(
            new TD()
            .setAlign("center")
            .addElement(
              new H1("Error")
            )
          )
        )
        .addElement(
          new TR()
          .addElement(
            new TD()
            .addElement("An internal error has occurred. Sorry...")
          )
        )
        .addElement(
            new TR()
            .addElement(new TD()
              .addElement("By filling the form below you can send an error report to Examplesoft so we can try to solve the problem.")
              .addElement(new HR())
            )
        )
        .addElement(
            new TR()
            .addElement(new TD()
              .addElement(
                new B("Your name: ")
                )
              .addElement(new Input("TEXT", "name", ""))
            )
        )
        .addElement(
            new TR()
            .addElement(new TD()
              .addElement(new B("Your email: "))
              .addElement(new Input("TEXT", "hidden.from", ""))
            )
          
        )
        .addElement(
          new TR()
          .addElement(
            new TD()
            .addElement(new B("Describe what you were doing when the error occured"))
            .addElement(new BR())
            .addElement(
              new TextArea("description", 10, 70)
            )
          )
        )
        .addElement(
            new TR()
            .addElement(
              new TD()
              .addElement(new Input("SUBMIT", "send", "Send error report"))
              .addElement("&#160;")
              .addElement(new Input("RESET", "reset", "Clear"))
            )
          );
    // On load, setInfo copies navigator.userAgent into the hidden "browser" field of
    // document.forms[0]. Without JavaScript, that field keeps its default text.
    Body body = new Body();
    body.setOnLoad("setInfo()");
    
    // An HTML 4.0 Transitional document whose only form posts URL-encoded to
    // SendErrorReportServlet under the admin root, in the workspace WWW charset. Its hidden fields
    // carry the product name, build, compile time, database, admin user and request URL; the URL
    // is passed through Utils.htmlentities.
    Document doc = 
        new Document()
        .setDoctype(new Doctype.Html40Transitional())
        .setHtml(
          new Html().addElement(
            new Head()
            .addElement(
              new Title("Workspace Internal Error")
              )
            .addElement(
              new Script()
              .setLanguage("JavaScript")
              .addElement("function setInfo(){\n  document.forms[0].browser.value=navigator.userAgent;\n}")
            )
          )
          .addElement(body
            .addElement(
              new Form(BuildConstants.getAdminRoot() + "SendErrorReportServlet?", "POST", "application/x-www-form-urlencoded")
                
                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW()) // Tells in what character encoding the browser should send the contents of the form, this is enough to convert the submitted parameters back to String
              // add hidden fields for various important information 
                .addElement(new Input("HIDDEN", "hidden.header", "Workspace error report"))
                .addElement(new Input("HIDDEN", "workspace.version", BuildConstants.getProductName()))
                .addElement(new Input("HIDDEN", "workspace.build", BuildConstants.getProductBuildNumber()))
                .addElement(new Input("HIDDEN", "workspace.compiledate", BuildConstants.getCompileTime().toString()))
                .addElement(new Input("HIDDEN", "browser", "(Javascript not enabled)"))
                .addElement(new Input("HIDDEN", "database", (database != null ? database : "")))
                .addElement(new Input("HIDDEN", "admin.user", (user != null ? user : "")))
                .addElement(new Input("HIDDEN", "request.url", (reqUrl != null ? Utils.htmlentities(reqUrl) : "")))

                
                // add the visible error table and form buttons
                .addElement(errorTable)

            )
          )
        );
            
      return doc.toString();
  }

}
