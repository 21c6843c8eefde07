/*
 * On startup, initializes log4j and schedules a one-time load of the configuration into memory. On
 * shutdown, cancels that timer and releases the configuration.
 */
package jalnotia.workspace.webapp;

import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

import jalnotia.workspace.LoggerConf;

public class WorkspaceContextListener implements ServletContextListener {

  private static Logger logger = Logger.getLogger(WorkspaceContextListener.class);

  private Timer timer;

  
  public void contextInitialized(ServletContextEvent event) {
    // initialize log4j
    LoggerConf.initLoggerConf();

    // load the configuration into memory after 2 minutes, on a daemon timer thread
    timer = new Timer(true);
    // Runs once, 120000 ms after startup.
    timer.schedule(new TimerTask(){
      @Override
      public void run() {
        DatabaseTransactionManager.initConfigurationToMemory();
      }
    }, 2*60*1000);
  }

  public void contextDestroyed(ServletContextEvent event) {
    logger.info("Closing WorkspaceDBResourceFactory");
    // Cancelling first stops the task from loading configuration after it has been released.
    if (timer != null) {
      timer.cancel();
    }
    DatabaseTransactionManager.releaseConfiguration();
  }
}
