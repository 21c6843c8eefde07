package jalnotia.sse.export;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;

import jalnotia.sse.Adminhouse;

/**
 * Base of the export pages. A new page object is built for each request, so all state that must
 * survive between steps lives in the session-held data table.
 */
public class ExportPage {

    // The session
    protected HttpSession session; 
    
    // The Adminhouse instance
    protected Adminhouse adm; 
    
    // The current user
    protected String user;
    
    // The language currently in use
    protected String lang;
    
    // The database currently in use
    protected String database;

    // Data store for storing export page settings temporarily
    protected Hashtable data;

    // Error string
    protected String error = ""; 
    
    protected String[][] records; 

    public static final String GROUP_ID = "groupid"; 
    public static final String DOWNLOAD = "download";
    
    public ExportPage(HttpSession session, Adminhouse adm) {

        this.session = session;
        this.adm = adm;

        user = (String) session.getAttribute("sse.admin.user");
        lang = (String) session.getAttribute("sse.admin.lang");
        database = (String) session.getAttribute("sse.admin.database");
        // Every page of one session shares this single table. It is created once when absent and
        // then reused.
        data = (Hashtable) session.getAttribute("sse.admin.export_data");

        if (data == null) {

            data = new Hashtable();
            session.setAttribute("sse.admin.export_data", data);
        }
    }

    /**
     * Renders the export page.
     * 
     * @param req servlet request
     * @param res servlet response
     * @return created html element
     */
    public Element render(HttpServletRequest req, HttpServletResponse res)
        throws Exception {

        // Subclasses must override this; calling it on the base class always fails.
        throw new UnsupportedOperationException(
                "ExportPage.render() must be overridden by subclasses!");
    }

    /**
     * Processing data based on user actions.
     * 
     * @param req servlet request
     * @param res servlet response
     * @return the page to show next
     */
    public ExportPage process(HttpServletRequest req, HttpServletResponse res) {

        // The default transition always goes back to the front page.
        return new ExportFrontPage(session, adm);
    }

    /**
     * Remove data from the data store.
     */
    public void clearData() {
        // The table is shared, so this clears the export settings for the whole session.
        data.clear();
    }

    /**
     * Return data from the data store.
     * 
     * @param key of the specific data.
     * @return data for requested key.
     */
    public String getData(String key) {
        // The value is cast to String. An entry stored through setObjectData with another type
        // throws ClassCastException here.
        return (String) data.get(key);
    }

    /**
     * Gets the database name taken from the session.
     */ 
    public String getDatabaseName() {
        return this.database;
    }

    /**
     * Sets data for the data store.
     * 
     * @param key for the stored data, the data can be requested 
     *            by using this key.
     * @param value data to be stored
     */
    public void setData(String key, String value) {
        // Hashtable rejects null keys and values, so passing null throws NullPointerException.
        // Callers check for null before storing.
        data.put(key, value);
    }

    /**
     * Sets data for the data store.
     * 
     * @param key for the stored data, the data can be requested 
     *            by using this key.
     * @param value data to be stored
     */
    public void setObjectData(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Gets the object data previously stored by setObjectData()
     * 
     * @param key for the stored data, the data can be requested 
     *            by using this key.
     * @return data stored for key
     */
    public Object getObjectData(String key) {
        return data.get(key);
    }

    /**
     * Gets the label corresponding to the argument passed using the current
     * language.
     */
    public String getLabel(String key) {
        // Uses the language read from the session, which is null if that attribute was never set.
        return adm.getLabel(key, lang);
    }

    public String getLabel(String key, String lang) {
        return adm.getLabel(key, lang);
    }

    /**
     * For displaying error messages on the UI.
     */ 
    public void setError(String msg) {
        this.error = msg;
    }

    /**
     * For displaying error messages on the UI.
     */ 
    public String getError() {
        return error;
    }

}
