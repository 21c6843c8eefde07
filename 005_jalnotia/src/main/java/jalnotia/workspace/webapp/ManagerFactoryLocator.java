package jalnotia.workspace.webapp;

import javax.servlet.http.HttpServletRequest;

import jalnotia.workspace.domain.ManagerFactory;

/**
 * Gets the current configured ManagerFactory
 */
public class ManagerFactoryLocator {

  public static ManagerFactory getManagerFactory() {
    
    ManagerFactory mf = DatabaseTransactionManager.getManagerFactory();
    // Null means no transaction was set up for this thread. This happens for unfiltered paths, or
    // when no database name was found.
    if(mf == null)
      throw new IllegalStateException("Environment not correctly setup, DatabaseTransactionManager provided a null reference for ManagerFactory. Check for unfiltered servlet paths.");
    return mf;
  }
  

  /** Null HttpServletRequest can be given, the request is not used; the thread local one is returned */
  public static ManagerFactory getManagerFactory(HttpServletRequest req) {
    return getManagerFactory();
  }
  
  /**
   * Same lookup without throwing, for callers that may run outside a transaction.
   */
  public static boolean isAvailable() {
    ManagerFactory mf = DatabaseTransactionManager.getManagerFactory();
    return mf != null;
  }
  

}
