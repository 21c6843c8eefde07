package jalnotia.workspace.admin.login.controller;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.admin.login.data.jdbc.LoginDAOFactoryLocator;
import jalnotia.workspace.admin.login.model.LoginManagerFactory;

/**
 * <p>Defines transactional behavior of the application.</p>
 * <ul>
 *  <li>Sets up the database transaction boundaries.</li>
 *  <li>Creates a <code>LoginManagerFactory</code>, and sets it as a request attribute.</li>
 * </ul>
 */
public class LoginTransactionHandler extends ControllerFilter {

    /** Logger for this class. */
    private static final Logger logger = Logger.getLogger(LoginTransactionHandler.class);

    /** 
     * {@inheritDoc}
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain) throws IOException {

        // One locator per request. Every later filter reaches its factory through the
        // "managerFactory" attribute.
        LoginDAOFactoryLocator factoryLocator = new LoginDAOFactoryLocator();
        request.setAttribute("managerFactory", new LoginManagerFactory(factoryLocator));

        // Any exception from the chain comes back wrapped in a RuntimeException, so
        // LoginExceptionHandler must sit inside this filter to catch LoginException unwrapped.
        // Closing in finally releases the connection on both paths.
        try {

            chain.doFilter(request, response);

        } catch (Exception e) {

            // if unhandled exceptions occur, commit is effectively vetoed
        	String msg = "ControllerFilterChain threw an exception, rolling back database transaction";
            // Only the message is logged; the cause travels with the rethrown exception.
            logger.error(msg);
            throw new RuntimeException(msg, e);

        } finally {

            // close the connection
        	factoryLocator.close();
        }

    }
}
