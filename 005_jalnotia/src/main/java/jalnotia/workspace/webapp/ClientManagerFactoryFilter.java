/*
 * Chooses the client database for each request in a fixed order. First comes the organization
 * context parameter, taken when WORKSPACE_HOME is unset, then a header sent from a configured
 * proxy address, then OrganizationResolver. The chosen name is also stored as a request attribute.
 * If none is found, the response gets a 404 and null is returned.
 */
package jalnotia.workspace.webapp;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.workspace.system.domain.OrganizationResolver;

public class ClientManagerFactoryFilter extends ManagerFactoryFilter {
        /**
         * Set only in init when WORKSPACE_HOME is not in the environment. Once non-null, it
         * overrides every other source.
         */
        private String database;
        public final static String HOSTING_VERSION_DATABASE_NAME="hosting-version-database-name";

        private String organizationAwareProxyIP;
        private String organizationHeaderNameForProxy;

        public void init(FilterConfig filterConfig) throws ServletException
        {
                super.init(filterConfig);

                ServletContext context = filterConfig.getServletContext();

                if (System.getenv("WORKSPACE_HOME") == null)
                {
                   System.out.println("No WORKSPACE_HOME detected");

                   database = context.getInitParameter("organization");
                }

                organizationAwareProxyIP = context.getInitParameter("organizationAwareProxyIP");
                organizationHeaderNameForProxy = context.getInitParameter("organizationHeaderNameForProxy");
        }

        protected String getDatabaseName(HttpServletRequest req, HttpServletResponse res) {

           String theDatabase = null;

           if (database != null)
           {
              theDatabase = database;
           }
           else if (organizationAwareProxyIP != null && organizationHeaderNameForProxy != null && organizationHeaderNameForProxy.length() > 0 &&
                    req.getRemoteAddr().trim().equals(organizationAwareProxyIP) && req.getHeader(organizationHeaderNameForProxy) != null && req.getHeader(organizationHeaderNameForProxy).length() > 0)
           {
              theDatabase = req.getHeader(organizationHeaderNameForProxy);
           }
           else
           {
                 OrganizationResolver resolver = OrganizationResolver.getInstance();
                 // A resolver that is not in use leaves theDatabase null, which leads to the 404
                 // below.
                 if (!resolver.isInUse())
                 {
                    logger.error("Organizations undefined (no context parameter found and no organizations file found, check your environment).");
                 }
                 else
                 {
                       theDatabase = resolver.resolveOrganization(req);
                 }
           }

           if (theDatabase != null)
           {
              req.setAttribute(HOSTING_VERSION_DATABASE_NAME,theDatabase);
              return theDatabase;
           }

           // The null return follows a response that has already been sent as 404.
           try {
                res.sendError(404);
           } catch (IOException ioe) {
                throw new RuntimeException(ioe);
           }
           return null;
        }

        public void destroy() {
            //NOP
        }

        protected boolean isClient() {
            return true;
        }
    private static Logger logger = Logger.getLogger(ClientManagerFactoryFilter.class);
}
