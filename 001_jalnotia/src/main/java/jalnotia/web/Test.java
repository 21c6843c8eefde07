/*
 * Starts background jobs and answers a health check. init forces the plugin service locator to
 * initialize and, unless the environment variable WORKSPACE_DISABLE_BG_WORKER is "true", schedules
 * a daemon timer task that creates the background worker thread three minutes later. destroy
 * cancels that timer, so a stop before the delay creates no thread. doGet runs a database
 * existence check under a timed runner with a ten-second limit and writes "running", "down" or
 * "stuck" lines to the response.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.integrations.elogi.ELogiWorker;
import jalnotia.orders.OnlinePaymentTimeoutEventInvoker;
import jalnotia.sse.Adminhouse;
import jalnotia.util.Utils;
import jalnotia.util.timedwork.TimedWorkRunner;
import jalnotia.util.timedwork.TimedWorkUnit;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.database.DatabaseException;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;
import jalnotia.workspace.background.BackgroundWorkerThread;
import jalnotia.workspace.marketing.groupletter.domain.MailSender;
import jalnotia.workspace.operator.OperatorDefaults;
import jalnotia.workspace.plugin.PluginServiceLocator;

/**
 * Test servlet.
 */
public class Test extends Adminhouse {

    /**
     * Time to wait after servlet initialization before creating the
     * {@link BackgroundWorkerThread}.
     */
    private static final int BACKGROUND_THREAD_START_DELAY = 3 * 60 * 1000; // ms = 3 min
    /**
     * Static so the nested timer task can log through it too.
     */
    private static Logger logger = Logger.getLogger(Test.class);

    /**
     * Set only when the worker is scheduled; stays null when the environment variable disables it.
     */
    private Timer timer;
    
    public void init (ServletConfig config) throws ServletException {
        super.init(config);

        // force plugin service locator to initialize
        PluginServiceLocator.getInstance();

        // schedule BackgroundWorkerThread to be created after initial delay.

        // Make it possible to disable the background thread during startup by
        // setting the environment variable WORKSPACE_DISABLE_BG_WORKER to true.
        String disabableBgThread = System.getenv("WORKSPACE_DISABLE_BG_WORKER");
        // Only the string "true", in any letter case, gives true; an unset variable (null) or any
        // other value keeps the worker enabled.
        boolean bgThreadDisabled = new Boolean(disabableBgThread).booleanValue();
        if (bgThreadDisabled) {
            logger.info("Environment variable WORKSPACE_DISABLE_BG_WORKER set to true, not creating BackgroundWorkerThread");
        } else {
            logger.info("Scheduling BackgroundWorkerThread to be created after " + BACKGROUND_THREAD_START_DELAY + " ms");
            // A daemon timer does not keep the JVM alive while the delay runs.
            timer = new Timer(true);
            timer.schedule(new BackgroundWorkerThreadCreateTask(), BACKGROUND_THREAD_START_DELAY);
        }
    }

    public void destroy () {
        // An application stopped before the delay has passed creates no BackgroundWorkerThread.
        if (timer != null) {
            // Removes a still-pending task; a worker thread that has already started is not
            // stopped by this.
            timer.cancel();
        }
        super.destroy();
    }

    /**
     * Creates and starts the BackgroundWorkerThread.
     */
    static class BackgroundWorkerThreadCreateTask extends TimerTask {
        /**
         * Minimum job and loop times are applied only when configured (non-null), otherwise the
         * worker's own values stay. The payment-timeout job is always added; the other two jobs
         * only when the build is not restricted.
         */
        public void run() {
            logger.info("Creating and starting BackgroundWorkerThread");
            BackgroundWorkerThread bgWorker = new BackgroundWorkerThread();
            Long minimumJobTime = WorkspaceDefaults.getBackgroundWorkerMinimumJobTimeMillis();
            if (minimumJobTime != null) {
                bgWorker.setMinimumJobTime(minimumJobTime.longValue());
            }
            Long minimumLoopTime = WorkspaceDefaults.getBackgroundWorkerMinimumLoopTimeMillis();
            if (minimumLoopTime != null) {
                bgWorker.setMinimumLoopTime(minimumLoopTime.longValue());
            }
            bgWorker.addJob(new OnlinePaymentTimeoutEventInvoker());
            if (!BuildConstants.isRestrictedProduct()) {
                bgWorker.addJob(new ELogiWorker());
                bgWorker.addJob(new MailSender(WorkspaceDefaults.getGroupLetterEmailsPerRound(), WorkspaceDefaults.getGroupLetterSleepTimeMillis()));
            }
            // Daemon status lets the JVM exit without waiting for the worker loop.
            bgWorker.setDaemon(true);
            bgWorker.start();
        }
    }

    /**
     * Health check: exists stays false when the database connection fails, which reports "down".
     * If the timed work is not done once startWork returns, "stuck" is printed as well.
     */
    public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        res.setContentType(getContentType());
        final PrintWriter out = res.getWriter();

       
        try {
        
            Runnable runningTest = new Runnable() {
                public void run() {
                    boolean exists = false;
                    try {
                        DatabaseHandle dbh = DatabaseHandleFactory.create(OperatorDefaults.getJDBCParameters());
                        exists  = dbh.exists("WorkspaceOperator");
                      
                    } catch (UnsupportedDatabaseException e) {
                        logger.error("problem connecting to database", e);
                    } catch (DatabaseException e) {
                        logger.error("problem connecting to database", e);
                    }
                    if(exists)
                        out.println("Workspace is running");
                    else
                        out.println("Workspace is down");
                }
            };
            // The work unit is given 10*1000 ms, i.e. ten seconds.
            TimedWorkUnit twu = new TimedWorkUnit("dbcheck-organization", runningTest, 10*1000, getClass(), "Tries to get some stuff some the database.", "Timed for noticing when the environment has become too slow.");
            TimedWorkRunner ww = new TimedWorkRunner(twu);
            ww.startWork();
            if(!ww.isWorkDone())
                out.println("Workspace is stuck");
        } catch (Exception e) {
            // Any exception from setting up or running the check is written as a stack trace into
            // the response.
            out.println(Utils.getStackTrace(e));
        } finally {
            out.flush();
            out.close();
        }
        
    }
}
