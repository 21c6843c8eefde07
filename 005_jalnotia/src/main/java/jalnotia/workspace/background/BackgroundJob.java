package jalnotia.workspace.background;

import jalnotia.workspace.domain.ManagerFactory;

/**
 * The job that is executed periodically in BackgroundWorkerThread.
 * 
 * Implementations of this interface should be accompanied by jUnit tests.
 * 
 * Implementations shouldn't alter transactions.
 */
public interface BackgroundJob {

  /**
   * This is merely a hook into the system. Do what ever you want to do here.
   * Throw an Exception if something goes wrong. Exception will be logged. After
   * the call, the connection is expected to be committed (automatic call of
   * commit() from BackGroundWorkerThread, of course with rollback in the case of
   * an Exception).
   * 
   * @param mngFactory
   *          The ManagerFactory the Managers get their database connections
   *          from.
   * 
   * @throws Exception
   */
  public void doWork(ManagerFactory mngFactory) throws Exception;
  
}
