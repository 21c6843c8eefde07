/*
 * Runs an export in batches over one database session and closes it if the caller stops asking. A
 * caller builds a subclass, calls open (which takes a session from the persister, lets the
 * subclass init its query, registers the iterator under a generated id and starts a timeout
 * thread), calls nextRecords until it returns null, then calls close. Each non-null batch restarts
 * the timeout thread's wait. If a whole timeOut passes without one, the thread commits and closes
 * the iterator itself. The static map lets a later request find the iterator again by its id.
 */
package jalnotia.openinterface;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import jalnotia.workspace.Persister;
import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public abstract class ExportIterator {

    private static Logger logger = Logger.getLogger(ExportIterator.class);

    /**
     * Milliseconds the timeout thread waits for the next batch; the constructor turns 0 into 1
     * because Object.wait(0) has no time limit.
     */
    private long timeOut;
    private String database;
    private Persister pers;
    private Session session;
    /**
     * Set only by suspendTransaction; while it is non-null a transaction is parked and must be
     * resumed before commit.
     */
    private WorkspaceDAOFactory daoFactory;
    private TimeoutThread timeoutThread;
    private String id;

    /**
     * Open iterators keyed by id, guarded by the class lock, which the static synchronized methods
     * also take.
     */
    private static HashMap<String,ExportIterator> iterators =
            new HashMap<String,ExportIterator>();

    private static int idSequence = 1;

    private ExportIterator() {}

    protected void suspendTransaction() {
        logger.debug("Suspending iterator #" + this.id);
        daoFactory = DatabaseTransactionManager.suspendTransaction();
    }

    protected void resumeTransaction() {
        logger.debug("Resuming iterator #" + this.id);
        if (daoFactory == null) {
            throw new IllegalStateException("Cannot resume, not suspended!");
        }
        DatabaseTransactionManager.resumeTransaction(daoFactory);
    }

    public ExportIterator(String database, long timeOut) {
        this.database = database;
        this.timeOut = timeOut;
        // if somebody tries to set time out to 0, the thread would wait indefinetely, because
        // of that let's change it to the minimum non zero value
        if (timeOut == 0) {
            this.timeOut = 1;
            logger.warn("Somebody tried to set ExportIterator's time out to 0 (which would make " +
                "timeout thread to wait indefinetely). I don't like that, changed timeOut to 1.");
        }
        id = generateId();
    }

    protected abstract void init(Session session);

    protected abstract ExportResult next(int max) throws Exception;

    /**
     * The fetch runs under the instance lock, so the timeout thread cannot close the session in
     * the middle of a read. A null result means no more records and does not extend the timeout,
     * so the thread will later close the iterator if the caller does not.
     */
    public final ExportResult nextRecords(int max) throws Exception {

        ExportResult result=null;
        synchronized (this) {
            logger.debug("nextRecords");
            // The session becomes null once closeIterator has run, either through close or through
            // the timeout thread.
            if (session == null || !session.isOpen()) {
                String message = "Iterator '"+id+"' has been closed (propably by time out)";
                logger.warn(message);
                throw new IteratorClosedException(message);
            }
            result = next(max);
        }
        if (result != null) {
            timeoutThread.keepWaiting();
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public final synchronized void open() throws OpenInterfaceException {
        logger.debug("Opening ExportIterator "+id);

        try {
            pers = ManagerFactoryLocator.getManagerFactory().getPersister();

            session = pers.getSession();

            init(session);

            synchronized (ExportIterator.class) {
                iterators.put(id,this);
            }

            timeoutThread = new TimeoutThread();
            timeoutThread.start();
        }
        catch(Exception e) {
            logger.error("Exception while opening ExportIterator "+id+". Calling close...");
            close();
            if (e instanceof OpenInterfaceException) {
                throw (OpenInterfaceException)e;
            }
            else {
                throw new OpenInterfaceException("Exception while opening ExportIterator "+id+": "+e.toString(),e);
            }
        }
    }

    public final void close() {
        // The state is cleared before the thread is woken, so the thread's finally block sees
        // isOpen false and skips its commit.
        closeIterator();

        if (timeoutThread != null) {
            timeoutThread.stopWaiting();
        }
    }

    private synchronized void closeIterator() {
        logger.debug("Closing ExportIterator "+id);
        synchronized (ExportIterator.class) {
            iterators.remove(id);
        }
        daoFactory = null;
        pers = null;
        session = null;
    }

    /**
     * Used by the timeout thread. A suspended transaction is resumed first so that the commit
     * applies to it.
     */
    protected synchronized void closeIteratorAndDisconnectFromDatabase() {
        if (daoFactory != null) {
            resumeTransaction();
        }
        DatabaseTransactionManager.commit();

        closeIterator();
    }

    public final boolean isOpen() {
        return pers != null;
    }

    public static synchronized ExportIterator getIterator(String id) {
        return iterators.get(id);
    }

    /**
     * Ids run "1", "2", "3" and so on; the class lock keeps two iterators from ever getting the
     * same id.
     */
    private static synchronized String generateId() {
        return String.valueOf(idSequence++);
    }

    public class TimeoutThread extends Thread {

        private Logger loggerThread = Logger.getLogger(TimeoutThread.class);

        private boolean stopping;

        public synchronized void stopWaiting() {
            loggerThread.debug("[db:" + database + "] Waking up the timeout thread for ExportIterator " + id + ".");
            this.stopping = true;
            this.notifyAll();
        }

        public synchronized void keepWaiting() {
            loggerThread.debug("[db:" + database + "] Telling the timeout thread for ExportIterator " + id + " to keep waiting.");
            this.stopping = false;
            this.notifyAll();
        }

        public synchronized void run() {
            loggerThread.debug("[db:" + database + "] Timeout thread for ExportIterator " + id + " started.");
            try {
                // Each pass sets stopping to true and waits. keepWaiting sets it back to false, so
                // another full wait starts; a timeout or stopWaiting leaves it true and ends the
                // loop. With timeOut 60000 and batches at 0 s and 40 s, the thread exits at 100 s
                // unless another batch comes first.
                while (!stopping) {
                    stopping = true;
                    try {
                        wait(timeOut);
                    }
                    catch (InterruptedException ie) {
                        // we don't care if we are waken up after stopping == true
                    }
                    loggerThread.debug("[db:" + database + "] Timeout thread for ExportIterator " + id + " woken. stopping="+stopping);
                }

            }
            catch (RuntimeException rte) {
                loggerThread.error("[db:" + database + "] Exception in timeout thread for ExportIterator " + id, rte);
                throw rte;
            }
            finally {
                // iterator has taken too long time between calls to nextRecords
                if (isOpen()) {
                    loggerThread.warn("[db:" + database + "] Somebody has left ExportIterator " + id + " " +
                        "unclosed or taking too long time between calls to iterator! Closing...");
                    closeIteratorAndDisconnectFromDatabase();
                }
            }
        }
    }
}
