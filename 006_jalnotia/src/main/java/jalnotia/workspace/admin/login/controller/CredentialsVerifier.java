/*
 * Filter that authenticates the login by passing the Organization, User and Password parameters to
 * a LoginManager, then continues the chain. It depends on an earlier filter having stored a
 * LoginManagerFactory under the managerFactory request attribute.
 */
package jalnotia.workspace.admin.login.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.admin.login.model.LoginManager;
import jalnotia.workspace.admin.login.model.LoginManagerFactory;

/**
 * <p>Authenticates the incoming request.</p>
 */
public class CredentialsVerifier extends ControllerFilter {

    /** 
     * {@inheritDoc}
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                            throws ServletException, IOException {

    	// The factory comes from the attribute that LoginTransactionHandler sets; if that filter
    	// has not run, the attribute is null and the next line throws.
    	LoginManagerFactory managerFactory = (LoginManagerFactory) request.getAttribute("managerFactory");
    	LoginManager manager = managerFactory.createLoginManager();

        String database = request.getParameter("Organization");  
        String username = request.getParameter("User");
        // The Password parameter is forwarded without conversion; LoginControllerRedirector fills
        // it with an MD5 hash.
        String hash = request.getParameter("Password");

        // No result of login is inspected here, so only an exception thrown by it keeps the
        // request from reaching the next filter.
        manager.login(database, username, hash);

        chain.doFilter(request, response);
    }
}
