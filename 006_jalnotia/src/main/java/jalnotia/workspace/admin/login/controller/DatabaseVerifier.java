package jalnotia.workspace.admin.login.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.admin.login.model.LoginManager;
import jalnotia.workspace.admin.login.model.LoginManagerFactory;

/**
 * <p>Loads the organization.</p>
 */
public class DatabaseVerifier extends ControllerFilter {

    /** 
     * {@inheritDoc}
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                                                       throws ServletException, IOException {


    	// Depends on LoginTransactionHandler having set "managerFactory" earlier in the chain.
    	LoginManagerFactory managerFactory = (LoginManagerFactory) request.getAttribute("managerFactory");
    	LoginManager manager = managerFactory.createLoginManager();

        String database = request.getParameter("Organization");  
        manager.loadOrganization(database);
        
        // The push comes after loadOrganization, so log lines from loading do not carry the
        // prefix.
        NDC.push("[db:" + database + "]");
        try {
          // rather than letting each class log the database all over the place
          // let's use NDC. This is a convenient way to prefix logged messages from the current thread.
          chain.doFilter(request, response);
        } finally {
          // Popping in finally keeps the thread's NDC stack balanced even when the chain throws,
          // so a reused thread does not keep this database prefix.
          NDC.pop(); // remove the database context
        }

    }
}
