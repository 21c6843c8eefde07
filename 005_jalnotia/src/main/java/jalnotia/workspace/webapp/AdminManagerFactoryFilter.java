/*
 * Resolves the database for admin requests from the sse.admin.database session attribute. When
 * that attribute is absent, it redirects the browser to the admin login page and ends the request
 * with an AccessDeniedException.
 */
package jalnotia.workspace.webapp;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

import jalnotia.workspace.AccessDeniedException;
import jalnotia.workspace.admintools.BuildConstants;

public class AdminManagerFactoryFilter extends ManagerFactoryFilter {
    protected String getDatabaseName(HttpServletRequest req, HttpServletResponse res) throws AccessDeniedException {
        String database = null;

        HttpSession httpSession = req.getSession();

        if (httpSession != null) {
            database = (String) httpSession.getAttribute("sse.admin.database");
        }

        if (database == null) {
            try {
                String originalURL = req.getRequestURI();

                if (req.getQueryString() != null)
                    originalURL += "?" + req.getQueryString();

                // The requested URI plus its query string is Base64 encoded so it can travel as
                // one redirect parameter. For /admin/Page?a=1 the whole string is encoded, not
                // just the path.
                originalURL = new String(Base64.encodeBase64(originalURL.getBytes()));

                res.sendRedirect(BuildConstants.getAdminRoot() + "Login?" + "Logout" + "=please" + "&" + "errorcode" + "=" + "3" + "&" + "redirect" + "=" + originalURL);
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
            // The exception is thrown even after a successful redirect, so no database name is
            // ever returned for a session without one.
            throw new AccessDeniedException();
        }

        return database;
    }

    protected boolean isClient() {
        return false;
    }
}
