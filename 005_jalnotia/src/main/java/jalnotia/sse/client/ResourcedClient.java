/*
 * Servlet base that sends GET to showPage and POST to doAction after shared setup: it sets the
 * content type and request charset, requires an organization (otherwise 404), broadcasts through
 * the organization's session broadcaster, and then needs a persister and an allowed client IP.
 * Subclasses supply the content type, session, organization and the two handlers. Any exception is
 * wrapped, and the response buffer is flushed on every exit.
 */
package jalnotia.sse.client;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jalnotia.sse.Client;
import jalnotia.sse.client.broadcaster.SessionBroadcaster;
import jalnotia.workspace.IPRule;
import jalnotia.workspace.Persister;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Encapsulates the common functionality of an online resource client.
 * 
 */
public abstract class ResourcedClient extends Client {
    /**
     * Internal codes passed to doRequest to tell a GET from a POST.
     */
    private final int SHOW_PAGE = 1;
    private final int DO_ACTION = 2;
    
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doRequest(req, res, SHOW_PAGE);
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doRequest(req, res, DO_ACTION);
    }

    /**
     * Shared POST/GET implementation.
     * 
     * @param req
     * @param res
     * @param action POST or GET
     * @throws IOException
     */
    private void doRequest(HttpServletRequest req, HttpServletResponse res, int action) throws IOException {
        res.setContentType(getContentType());
        // The charset must be set before any parameter is read, which is why it comes first, ahead
        // of the session and organization lookups.
        req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());
        try {
            HttpSession session = getSession(req, res);            
            String organization = getOrganization(req, res);
            if (organization == null) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "The organization wasn't specified.");
                return;
            }
            
            PluginServiceLocator loc = PluginServiceLocator.getInstance();
            SessionBroadcaster bc = loc.getSessionBroadcaster(organization);
            // Broadcasting happens before the persister and IP checks, so it also runs for
            // requests that are later dropped.
            bc.broadcast(session, req, res);
            
            Persister persister = ManagerFactoryLocator.getManagerFactory().getPersister();
            // Without a persister the request ends with no page and no error status.
            if (persister == null) {
                return;
            }
            // A client refused by the IP rule gets neither handler and an empty response.
            if (IPRule.isClientAllowed(req.getRemoteAddr(), persister.getModel())) {
                if (action == DO_ACTION) doAction(req, res, session, persister);
                else showPage(req, res, session, persister);
            }
        } catch (Exception e) {
            // Checked exceptions from the handlers are rethrown wrapped, because this method
            // declares only IOException.
            throw new WorkspaceExceptionWrapper(e);
	    } finally {
	        // Runs on every exit, including the 404 return and the wrapped exception.
	        res.flushBuffer();
	    }
    }

    public abstract void showPage(HttpServletRequest req, HttpServletResponse res, HttpSession session, Persister persister) throws Exception;

    public abstract void doAction(HttpServletRequest req, HttpServletResponse res, HttpSession session, Persister persister) throws Exception;
}
