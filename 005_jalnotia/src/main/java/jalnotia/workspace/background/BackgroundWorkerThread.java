package jalnotia.workspace.background;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.operator.OperatorDefaults;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * A thread for Background jobs that are periodically called for every database
 * in the instance.
 * 
 * Every database should have method call doWork called once.
 * 
 * Time to call for all databases should be at least minimumJobTime *
 * getDatabases().size() + minimumLoopTime.
 * <p>
 * For example if minimum JobTime is set to 5000 and minimum Loop time is set to
 * 60000 and there are 5 databases then the time to complete a loop should be:
 * 5000*5 + 60*1000. I.e. 25+60 == 85 seconds.
 * 
 * TODO: Workload management
 * 
 * Backgroundthread tells the database the transaction setup does not have to be
 * changed for all the tasks in this thread. In other words
 * 
 * 1. Workspace sets the database up. 2. doWork(ManagerFactory mngFactory) is
 * called. 3. Workspace commits (if not OK, rollback).
 * 
 */
public class BackgroundWorkerThread
    extends Thread {

  private static Logger logger = Logger.getLogger(BackgroundWorkerThread.class);

  private static final long DEFAULT_MINIMUM_JOB_TIME = 2000;
  private static final long DEFAULT_MINIMUM_LOOP_TIME = 60000;
  private static final String WORKSPACE_OPERATOR_DATABASE = "WorkspaceOperator";

  private List<BackgroundJob> jobs;
  private long minimumJobTime = DEFAULT_MINIMUM_JOB_TIME; // ms
  private long minimumLoopTime = DEFAULT_MINIMUM_LOOP_TIME; // ms

  private DatabaseHandle dbHandle;

  public BackgroundWorkerThread() {
    jobs = new LinkedList<BackgroundJob>();
    {
      try {
        dbHandle = DatabaseHandleFactory.create(OperatorDefaults
            .getJDBCParameters());
      } catch (UnsupportedDatabaseException e) {
        throw new RuntimeException("Could not get DatabaseHandle",e);
      }
    }
    this.setDaemon(true);
    this.setName("BackgroundWorkerThread WS "+BuildConstants.getProductEdition()+" "+BuildConstants.getProductVersion() +" "+BuildConstants.getProductBuildNumber());
  }
  
  /**
   * Sets the minimum time to wait between starting jobs for different
   * databases.
   */
  public void setMinimumJobTime(long minimumJobTime) {
    if (minimumJobTime < 0) {
      throw new IllegalArgumentException("Minimum job time cannot be negative.");
    }

    this.minimumJobTime = minimumJobTime;
  }

  /**
   * Sets the minimum time to wait between starting "loops" through all the
   * databases.
   */
  public void setMinimumLoopTime(long minimumLoopTime) {
    if (minimumLoopTime < 0) {
      throw new IllegalArgumentException("Minimum job time cannot be negative.");
    }

    this.minimumLoopTime = minimumLoopTime;
  }

  /**
   * Add a job to this thread.
   * <p>
   * This should be called before a call to {@link #start()} is made.
   */
  public void addJob(BackgroundJob job) {
    logger.info("Adding job "+job.getClass().getName());
    if (this.isAlive()) {
      throw new IllegalStateException("Thread has already been started.");
    }
    jobs.add(job);
  }

  /**
   * Starts our thread.
   * <p>
   * Jobs should have been added before calling this.
   */
  public void run() {
    
    logger.info("BackgroundWorkerThread now running. Minimum job time: " + this.minimumJobTime + " ms, Minimum loop time: " + this.minimumLoopTime + " ms");
 
    while(true) {
      try {
        while (true) {

          logger.debug("Starting loop through the databases");

          long loopStart = System.currentTimeMillis();

          List<String> databases = getDatabases();
          for( String database : databases )
          {
            try {
              workOnDatabase(database);
            } catch(Exception e) {
              logger.error("workOnDatabase for database "+database+" threw Exception", e);
            }
          }

          long loopTime = System.currentTimeMillis() - loopStart;
          if (loopTime < minimumLoopTime) {
            try {
              sleep(minimumLoopTime - loopTime);
            }
            catch (InterruptedException e) {
              // Don't care about this exception, just let it go.
            }
          }
        }
       } catch (Exception e1) {
         logger.error("Exception in BackgroundWorkerThread.",e1);
       }
    }
  }

  private void workOnDatabase(String database) {

    long jobStart = System.currentTimeMillis();
    logger.debug("Working on database "+database);
    DatabaseTransactionManager.setupTransaction(database);
    try {
      ManagerFactory mngFactory = ManagerFactoryLocator.getManagerFactory();
      for( BackgroundJob job : jobs )
      job.doWork(mngFactory);
      DatabaseTransactionManager.commit();
    }
    catch (Exception e) {
      logger.error("Error while working on database "+database,e);
      DatabaseTransactionManager.rollback();
    }

    long jobTime = System.currentTimeMillis() - jobStart;
    if (jobTime < minimumJobTime) {
      try {
        sleep(minimumJobTime - jobTime);
      }
      catch (InterruptedException e) {
        // Not interested in this exception.
      }
    }

  }

  /**
   * Returns a list of databases that the job instance can ask
   * jobs to work on.
   * <p>
   * TODO: In this implementation: Do not cache anything.
   * TODO: Handle shutdown, fail.
   * 
   * @return List of databases.
   */
  private List<String> getDatabases() {
    List<String> databases = new LinkedList<String>();

    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;

    try {
      conn = dbHandle.getConnection(WORKSPACE_OPERATOR_DATABASE);
      pStmt = conn.prepareStatement(
          "select Name from Organizations where Product=? and Build=?");

      pStmt.setString(1, BuildConstants.getProductEdition());
      pStmt.setLong(2, new Long(BuildConstants.getProductBuildNumber()));

      rs = pStmt.executeQuery();
      while (rs.next()) {
        databases.add(rs.getString(1));
      }
    } catch (Exception e) {
      logger.error("Could not get organizations!",e);
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException sqle) {
          logger.error("Closing ResultSet threw Exception", sqle);
        }
      }

      if (pStmt != null) {
        try {
          pStmt.close();
        } catch (SQLException sqle) {
          logger.error("Closing PreparedStatement threw Exception", sqle);
        }
      }

      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException sqle) {
          logger.error("Could not close connection to " + 
              WORKSPACE_OPERATOR_DATABASE, sqle);
        }
      }
    }

    return databases;
  }
}
