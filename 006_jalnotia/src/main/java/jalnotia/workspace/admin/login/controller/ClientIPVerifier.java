/*
 * Filter that lets a request continue down the controller chain only when the client address
 * passes the admin IP rule of the organization named by the Organization parameter. A refused
 * address is logged and raised as ConnectionNotAllowedException. An SQLException from the lookup
 * becomes DatabaseConnectionException, so the next filter runs only after a successful check.
 */
package jalnotia.workspace.admin.login.controller;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.sse.DBModel;
import jalnotia.workspace.IPRule;
import jalnotia.workspace.admin.login.model.ConnectionNotAllowedException;
import jalnotia.workspace.admin.login.model.DatabaseConnectionException;

/**
 * <p>Checks that the client is allowed to access the system.</p>
 */
public class ClientIPVerifier extends ControllerFilter {

    /** Logger. */
    private static final Logger logger = Logger.getLogger(ClientIPVerifier.class);


    /**
     * {@inheritDoc}
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain) 
    							throws ServletException, IOException {

        try {
            String database = request.getParameter("Organization");

            // The Organization parameter goes to DBModel.getInstance unchanged, so the IP rule is
            // looked up in whatever database the client named.
            if (!IPRule.isAdminAllowed(request.getRemoteAddr(), DBModel.getInstance(database))) {
                logger.error("Connection not allowed from IP: '" + request.getRemoteAddr() + "' for organization '" 
                				+ database + "'.");
                throw new ConnectionNotAllowedException();
            }

        } catch (SQLException e) {
            throw new DatabaseConnectionException();
        }

        // Both failure paths throw before this point, so only an allowed address reaches the next
        // filter.
        chain.doFilter(request, response);

    }

}
