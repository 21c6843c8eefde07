package jalnotia.workspace.admin.login.controller;

import java.io.Serializable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

import jalnotia.sse.util.MultiPartRequestFactory;

/**
 * Session binding listener that is stored in the admin session.
 *
 * <p>When the listener is unbound from the session (for example when the session
 * times out or is invalidated), the temporary upload files of the session are deleted.</p>
 * 
 */
public final class AdminSessionListener implements HttpSessionBindingListener, Serializable {
    
    private static Logger logger = Logger.getLogger(AdminSessionListener.class);
    
    //Name of the session attribute under which the listener is stored.
    private static final String ADMIN_SESSION_LISTENER = "adminsessionlistener";

    //the org.
    private String database;

    //the id of the session to which this was attached.
    private String sessionId;

    /**
     * Both values are fixed here and never change; the session id is the key that selects which
     * temporary upload directory is deleted on unbind.
     */
    public AdminSessionListener(String database, String sessionId) {
        this.database = database;
        this.sessionId = sessionId;
    }

    public void valueBound(HttpSessionBindingEvent event) {
    	logger.debug("valueBound..");
    	//do nothing
    }
    
    /**
     * Runs when the attribute is removed or replaced, or when the session times out or is
     * invalidated, so the session's temporary upload files are deleted in each of these cases.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
    	logger.debug("valueUnbound..");
    	clearTempDir();
    } 
    
    /**
     * Remove temporary files from disk.
     */		   		    
    private void clearTempDir() {
    	MultiPartRequestFactory.delTmpDir(getSessionId());    	
    }

	public String getDatabase() {
		return database;
	}

	public String getSessionId() {
		return sessionId;
	}
    
	
    /**
     * Starts tracking the given session. this method should be called when a session is created.
     * @param database the database of the organization
     * @param session the httpsession to use
     */
    public static void doSessionTracking(final String database, final HttpSession session){
    	// Only the first call for a session stores a listener. Later calls keep the original one,
    	// and the database they pass is ignored.
    	if(session.getAttribute(AdminSessionListener.ADMIN_SESSION_LISTENER)==null){                             	
    		//this is the first time the session is used. put the listener into the session
    		//so that the temporary files are removed when the session ends
            AdminSessionListener listener = new AdminSessionListener(database, session.getId());
    		// Binding calls valueBound, which only logs.
    		session.setAttribute(AdminSessionListener.ADMIN_SESSION_LISTENER,listener);
    	}
    }	
}
