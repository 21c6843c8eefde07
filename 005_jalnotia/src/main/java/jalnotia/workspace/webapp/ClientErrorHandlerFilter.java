/*
 * Runs a short database transaction of its own to read the error_report_receiver and client_url
 * options, then renders an inline template. The report form blocks are written only when the
 * receiver option is non-blank. Only in that case are the stack trace, recipient and redirect URL
 * put in the session.
 */
package jalnotia.workspace.webapp;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;

/**
 * Error handler filter that builds the client side error page, with an
 * error report form when a report receiver is configured.
 */
public class ClientErrorHandlerFilter extends ErrorHandlerFilter
{


    @Override
    protected String getErrorReportPage(String database,
            HttpServletRequest request, Throwable t)
    {
        Template template = getErrorTemplate();
        // Tracks whether setupTransaction succeeded, so the catch block only rolls back a
        // transaction that exists on this thread.
        boolean transactionStarted = false;
        try
        {
            DatabaseTransactionManager.setupTransaction(database);
            transactionStarted = true;
            SystemManager systemManager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
            Option redirectOption= systemManager.getOption("client_url");
            Option option= systemManager.getOption("error_report_receiver");
            // A blank receiver, e.g. "  ", leaves all three form blocks unwritten, so the page
            // shows only the error message.
            if(!option.getValue().trim().equals(""))
            {
                // The stack trace, recipient and redirect URL are kept in the session rather than
                // in the form, so the posted form itself carries only name, email and description.
                // A missing client_url option is stored as an empty string.
                request.getSession().setAttribute("stacktrace",Utils.getStackTrace(t));
                request.getSession().setAttribute("error_report_recipient",option.getValue());
                request.getSession().setAttribute("redirect_url", redirectOption!=null?redirectOption.getValue():"");
                Template block = template.getBlock("errorReportFormStart");
                block.write();
                block = template.getBlock("errorReportBody");
                block.write();
                block = template.getBlock("errorReportFormEnd");
                block.write();
            }
            DatabaseTransactionManager.commit();
        }catch(Throwable fatal)
        {
            // Any failure is logged and rolled back, not rethrown, so a page is still produced,
            // possibly without the report form.
            logger.error("generic error inside getErrorReportPage() "+fatal);
            if(transactionStarted)
            {
                DatabaseTransactionManager.rollback();
            }
        }finally{
            // Written in finally so the template's top-level content is output whether or not the
            // options could be read.
            template.write();    
        }

        return template.toString();
    }
    

   

    
    
    /**
     * Creates a fresh template on every call. The three #block sections hold the form start, the
     * form body and the form end that getErrorReportPage writes only for a configured receiver.
     * The error heading and message lie outside any block.
     */
    private Template getErrorTemplate() {
        
        String template ="<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" +
                "<html>\n" +
                "<head>\n" +
                "<title>Unexpected Error occured </title>\n" +
                "</head>\n" +
                "<body>\n" +
                "<center>\n" +
                "#block errorReportFormStart \n" +
                "<form action='ErrorHandlerServlet' method='POST' >\n" +
                "#endblock\n" +
                "<table border='0'><tr><td><h1>Error</h1></td></tr>\n" +
                "<tr><td>An internal error has occured. Sorry...</td></tr>\n" +
                "#block errorReportBody\n" +
                "<tr><td>By filling the form below you can send an error report to the Administrator</td></tr>\n" +
                "<tr><td align='left'><b>Your name  : </b><input type='text' name='name' /></td></tr>\n" +
                "<tr><td align='left'><b>Your email : </b><input type='text' name='email' /></td></tr>\n" +
                "<tr><td><b>Describe what you were doing when the error occured</b></td></tr>\n" +
                "<tr><td><textarea name='description' rows='10' cols='70'></textarea></td></tr>\n" +
                "<tr><td align='right'><input type='submit' value='send report' /></td></tr>\n" +
                "#endblock \n" +
                "</table>\n" +
                "#block errorReportFormEnd\n" +                
                "</form>\n" +
                "#endblock\n" +
                "</center>\n" +
                "</body>\n" +
                "</html>";
        return Template.createTemplate(template);
        
    }

    private static Logger logger = Logger.getLogger(ClientErrorHandlerFilter.class);

}
