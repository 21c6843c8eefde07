package jalnotia.sse;

import java.io.Serializable;

import javax.servlet.http.HttpServlet;

import jalnotia.util.DatabaseConnector;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The base class for the servlet system.
 */

public abstract class ShopEngine extends HttpServlet implements Serializable {
    
    /** Accessible constant from sub classes. Path to html root directory. */
    public static final String HtmlRoot = BuildConstants.getHTMLRoot();
    
    /** Accessible constant from sub classes. Path to admin html root directory. */
    public static final String AdminRoot = BuildConstants.getAdminRoot();

    /** Accessible constant from sub classes. Path to applet codebase directory. */
    public static final String AppletCodebase = BuildConstants.getAppletCodebase();

    /** Accessible constant from sub classes. Should log to the standard log file. */
    public static final boolean Log = WorkspaceDefaults.getLog();

    /** Accessible constant from sub classes. Should log events to an admin log. */
    public static final String AdminLog = WorkspaceDefaults.getAdminLog();

    /**
     * Called when the servlet is taken out of use. Override to catch doings
     * before termination.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Gets the correct content type for this platform, including the character
     * encoding of the workspace defaults. This is the text and html
     * content type.
     *
     * @return the content type header value
     */
    public static String getContentType() {
        String charset = WorkspaceDefaults.getCharsetWWW();
        String contentType = "text/html";
        // Both a null and an empty charset give plain "text/html"; otherwise the charset is
        // appended, e.g. "UTF-8" gives "text/html; charset=UTF-8".
        if(charset != null && !charset.equals("")) {
            contentType += "; charset="+charset;
        }
        return contentType;
    }

    /**
     * Get the client URL from the system options.
     *
     * @param dbName the database name
     *
     * @return the client URL
     */
    public static String getClientURL(String dbName) {
        // Reads the "client_url" option through the system manager; a missing option yields ""
        // rather than null.
        SystemManager sManager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
        Option option = sManager.getOption("client_url");
        if(option != null)
            return option.getValue();
        return "";
    }
    
    /**
     * Get the client URL from the system options.
     *
     * @param dbc the database connector
     *
     * @return the client URL
     */
    public static String getClientURL(DatabaseConnector dbc) {
        // Same lookup and same "" fallback as getClientURL(String); the two overloads must stay in
        // step.
        SystemManager sManager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
        Option option = sManager.getOption("client_url");
        if(option != null)
            return option.getValue();
        return "";
    }    
}
