package jalnotia.workspace.admin.login.controller;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.admin.login.model.LoginException;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * Translates <code>LoginException</code:s into error codes, and
 * redirects to the operator login page with error code in the URL.
 */
public class LoginExceptionHandler extends ControllerFilter {

    /** Logger. */
    private static final Logger logger = Logger.getLogger(LoginExceptionHandler.class);


    /**
     * {@inheritDoc}
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain) 
    							throws ServletException, IOException {


        // Only LoginException is turned into a redirect; any other exception propagates unchanged.
        try {

            chain.doFilter(request, response);

        } catch (LoginException e) {

            // logging an exception is usually the job of an exception handler base class, but since
            // we're handling the controller exceptions locally, let's log them here:
            logger.info("RequestHandler failed with LoginException", e);

            // A missing parameter becomes "" because URLEncoder.encode cannot take null.
            String database = request.getParameter("Organization")!=null?request.getParameter("Organization"):"";  
            String username = request.getParameter("User")!=null?request.getParameter("User"):"";
            String language = request.getParameter("Language")!=null?request.getParameter("Language"):"";

            // No password is sent back, so the login page is refilled with organization, user and
            // language only.
            StringBuilder query = new StringBuilder()
            				.append("Organization=" + URLEncoder.encode(database, "UTF-8"))
            				.append("&User=" + URLEncoder.encode(username, "UTF-8"))
            				.append("&Language=" + URLEncoder.encode(language, "UTF-8"))
            				.append("&errorcode=" + e.getErrorCode());

            // The error code lets the login page show which failure happened.
            response.sendRedirect(OperatorDefaults.getAdminRoot() + "/Login?" + query);
        }

    }

}
