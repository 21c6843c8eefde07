package jalnotia.sse.client;

import java.io.Serializable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

import jalnotia.orders.OrderSession;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * SessionListener is a listener that will remove all the baskets
 * associated with a sessionId.
 * 
 * This object is stored in a session so that valueUnbound method is
 * invoked when for instance invalidating a session. It is also
 * serializable so that it can be persisted with the session.
 */
public final class SessionListener implements HttpSessionBindingListener, Serializable {
    /**
     * Session attribute holding the lock object. valueBound replaces it on every bind.
     */
    public static final String SESSION_ATOMIC_LOCK = "SESSION_ATOMIC_LOCK";
    private static Logger logger = Logger.getLogger(SessionListener.class);
    /**
     * doSessionTracking binds a listener under this key only once per session.
     */
    private static final String SESSION_LISTENER = "sessionlistener";
    private String database;
    private String sessionId;

    /**
     * Constructs a session listener for a session.
     * 
     * @param database to be used for removing baskets.
     * @param sessionId to be used for removing the baskets.
     */
    public SessionListener(String database, String sessionId) {
        this.database = database;
        // The session id is captured once; the listener always clears baskets for this id.
        this.sessionId = sessionId;
    }

    /**
     * When session value is bound this method is run.
     * 
     * @param event is the actual HttpSessionBindingEvent.
     */
    public void valueBound(HttpSessionBindingEvent event) {
        // Baskets for this session id are emptied on bind as well as on unbind. The lock object is
        // stored only after that clearing.
        clearOldBaskets(this.sessionId, this.database);
        event.getSession().setAttribute(SESSION_ATOMIC_LOCK, new SessionAtomicLockObject());
    }

    /**
     * When session value is unbound this method is run.
     * 
     * @param event is the actual HttpSessionBindingEvent. 
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        clearOldBaskets(this.sessionId, this.database);
    }

    /**
     * Actual method that is ran to remove the baskets.
     *  
     * @param sessionId The sessionID associated with this binding.
     * @param database The database of the client associated with this binding.
     */
    private void clearOldBaskets(String sessionId, String database) {
        try {
            // With no database set, nothing is cleared.
            if (database != null) {
                // An already open transaction is reused and left for its owner to commit.
                // Otherwise a transaction is opened for this database and committed or rolled back
                // here.
                if (ManagerFactoryLocator.isAvailable()) {
                    OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
                    oSession.emptyBasket(sessionId);
                    logger.debug("Empty basket while transaction is Available. SessionId: " + sessionId);
                } else {
                    DatabaseTransactionManager.setupTransaction(database);
                    try {
                        OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
                        oSession.emptyBasket(sessionId);
                        logger.debug("Empty basket while transaction is not Available beforehand. SessionId: " + sessionId);
                        DatabaseTransactionManager.commit();
                    } catch (Exception e) {                   
                        logger.error("Problems with removing baskets while logging in or out. Rolling back the transaction. SessionId: " + sessionId, e);    
                        DatabaseTransactionManager.rollback();
                    }
                }
            }
        } catch (Exception i) {
            // All errors are logged and swallowed, so binding and unbinding never throw.
            logger.error("Problems with removing baskets while logging in or out.", i);
        }
    }
    
    /**
     * Sets the database this object is bound to.
     * 
     * @param database
     */
    public void setDatabase(String database) {
        // Only later clearing uses the new database; the session id stays fixed.
        this.database = database;
    }

    /**
     * Returns the database this object is bound to.
     * 
     * @return the database
     */
    public String getDatabase() {
        return this.database;
    }
    
    /**
     * Tracks user session by storing a session listener object
     * in user's session. 
     * 
     * @param session Session to bind the listener to.
     * @param database 
     */
    public static void doSessionTracking(HttpSession session, String database) {
        // If there is no sessionlistener stored in session create one.
        if (session.getAttribute(SESSION_LISTENER) == null) {
            // Store the listener to session.
            SessionListener listener = new SessionListener(database, session.getId());
            // Setting the attribute triggers valueBound, which clears baskets and stores the lock
            // object.
            session.setAttribute(SESSION_LISTENER, listener);
        }
    }
}
