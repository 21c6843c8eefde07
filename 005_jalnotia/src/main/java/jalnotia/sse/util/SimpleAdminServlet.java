/*
 * Builds one admin HTML page for each GET or POST request by routing both to a single private
 * handler. The handler may swap in an upload proxy and sets the charset. It reads the database and
 * language from the session, then has the subclass parse parameters and build the content. It then
 * adds head, message boxes and the card table, and writes the document followed by a timestamp.
 * The open and close resource hooks bracket this work, and in the finally block the close hook
 * runs and temporary upload files are removed. Subclasses supply tab ids, parameter parsing and
 * page content; every other hook has a default.
 */
package jalnotia.sse.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.ServletMessageBox;
import jalnotia.util.HttpServletRequestProxy;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * SSE-pagelevel GUI.
 * Create and present a page for an administrator.
 */
public abstract class SimpleAdminServlet extends Adminhouse {
    /**
     * Passed as the type argument of getParameters so a subclass can tell a GET (0) from a POST
     * (1).
     */
    public static final int GET_REQUEST = 0;
    public static final int POST_REQUEST = 1;
    /**
     * Created once in init and shared by every request; each add call hands the request along, and
     * doSomething merges the messages into the page.
     */
    private ServletMessageBox messageBox;
    
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        // Must be set before any request arrives, since addNotice, addError and doSomething all
        // dereference this field.
        messageBox = new ServletMessageBox();
        messageBox.setErrorCssId("error");
        messageBox.setNoticeCssId("notify");
    }

    public abstract int getTabSetId();
    public abstract int getTabId();

    /**
     * The returned manager is passed on to makeThePage, getTabLinkParameters and addJavaScript, in
     * that order.
     */
    public abstract ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model, int type) throws Exception;
    public abstract ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception;

    /**
     * Default module, passed to getSession only while isInMainPage is true, and always passed to
     * getCardTable.
     */
    public String getModule(HttpServletRequest req) {
        return "product";
    }

    public String getZone(HttpServletRequest req) {
        return null;
    }

    /**
     * Called after makeThePage, so the script can depend on state set while the content was built;
     * the default adds nothing.
     */
    public void addJavaScript(Head head, ParameterManager parameters, HttpServletRequest req, DBModel model, String lang) throws Exception {}

    public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req) {
        return null;
    }

    /**
     * Overriding this to return false makes getSession receive a null module instead of
     * getModule's value.
     */
    public boolean isInMainPage() {
        return true;
    }

    public void addNotice(String notice, HttpServletRequest req) {
        messageBox.addNotice(notice, req);
    }

    public void addError(String error, HttpServletRequest req) {
        messageBox.addError(error, req);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
        doSomething(req, res, GET_REQUEST);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
        doSomething(req, res, POST_REQUEST);
    }

    private void doSomething(HttpServletRequest req, HttpServletResponse res, int type) throws ServletException,IOException {
        try {
            // The proxy replaces req for every later step, including the cleanup check in the
            // finally block; any failure while wrapping becomes an unchecked RuntimeException.
            if (enableFileUpload()) {
                HttpServletRequestProxy proxy = new HttpServletRequestProxy(req);
                req = proxy.getProxy();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The Servlet API only honours this before request parameters or the body are read, so it
        // must stay ahead of every hook below.
        req.setCharacterEncoding( WorkspaceDefaults.getCharsetWWW() );
        HttpSession session = getSession(req, res, (isInMainPage() ? this.getModule(req) : null), this.getZone(req));
        // Both values come from session attributes as stored; the database name selects the
        // DBModel and the language goes to makeThePage and addJavaScript.
        String database = (String) session.getAttribute("sse.admin.database");
        String lang = (String)session.getAttribute("sse.admin.lang");
        DBModel model = DBModel.getInstance(database);

        try {
            // Open default resources, please override as needed!
            openResourcesToRequestAttributes(req, model);

            // Runs after the resources are opened and before makeThePage, which builds its content
            // from the parsed parameters.
            ParameterManager parameters = getParameters(req, res, model, type);
            ConcreteElement pageContents = makeThePage(parameters, req, res, model, lang);
            String tabLinkParameters = getTabLinkParameters(parameters, model, req);
            String module = getModule(req);

            Html html = new Html();
            Head head = getHead();
            addJavaScript(head, parameters, req, model, lang);
            html.addElement(head);
            // Merged after makeThePage, so notices and errors that page building adds still appear
            // in this response.
            pageContents = messageBox.includeMessageBoxes(pageContents, req);
            html.addElement(getBody().addElement(getCardTable(session, getTabSetId(), getTabId(), tabLinkParameters, pageContents, module)));
            Document document = new Document().setDoctype(new Doctype.Html40Transitional()).setHtml(html);
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            out.println(document.toString());
            out.println(this.timestamp());
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any exception from the hooks or from writing is wrapped, and the finally block still
            // runs.
            throw new WorkspaceExceptionWrapper(e);
        } finally {
            // Called even when openResourcesToRequestAttributes threw, so the close hook must cope
            // with resources that were only partly opened.
            closeResourcesFromRequestAttributes(req, model);
            // Clean up temporary files
            if (Proxy.isProxyClass(req.getClass()) && Proxy.getInvocationHandler(req) instanceof HttpServletRequestProxy) {
                // Matches only a reflection proxy whose handler is an HttpServletRequestProxy,
                // that is, a request replaced at the start, and removes its temporary upload
                // directory.
                HttpServletRequestProxy proxy = (HttpServletRequestProxy)Proxy.getInvocationHandler(req);
                proxy.cleanUpTmpDir();
            }
        }
    }

    public void openResourcesToRequestAttributes(HttpServletRequest req, DBModel model) throws Exception {
    }
    
    public void closeResourcesFromRequestAttributes(HttpServletRequest req, DBModel model) {
    }
    

    /**
     * To take File Upload support in use override this method and make it return true.
     */
    public boolean enableFileUpload() {
        // Returning true makes doSomething wrap each request in an HttpServletRequestProxy before
        // any parameter is read.
        return false;
    }
}
