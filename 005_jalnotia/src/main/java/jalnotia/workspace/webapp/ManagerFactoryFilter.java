/*
 * Runs each request inside a database transaction chosen by a subclass. Servlet paths in
 * UNFILTERED_SERVLET_PATHS, and requests for which getDatabaseName returns null, pass straight
 * down the chain without a transaction. Otherwise the request runs with an NDC log tag and a
 * transaction (the webshop variant when isClient is true), and ParameterStore and then the
 * transaction are committed. Any throwable rolls back and is rethrown as a
 * WorkspaceExceptionWrapper carrying the database name, which ErrorHandlerFilter reads.
 */
package jalnotia.workspace.webapp;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

import jalnotia.sse.client.ParameterStore;
import jalnotia.workspace.AccessDeniedException;

/**
 * Filter sets up a database transaction for each request and commits it after
 * the filter chain, or rolls it back if anything was thrown.
 */
public abstract class ManagerFactoryFilter implements Filter {

  private static Logger logger = Logger.getLogger(ManagerFactoryFilter.class);

  public void init(FilterConfig config) throws ServletException {
  }
  
  public void destroy() {
  }

  /**
   * Exact, case-sensitive match on the servlet path: "/Login" skips the transaction, but "/login"
   * does not.
   */
  private static final Set<String> UNFILTERED_SERVLET_PATHS = new HashSet<String>(Arrays.asList("/openinterface","/Login"));
  
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException {
    HttpServletRequest hsReq = null;
    HttpServletResponse hsRes = null;

    try {
      hsReq = (HttpServletRequest) req;
      hsRes = (HttpServletResponse) res;
      
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException("ManagerFactoryFilter is only for filtering HttpServletRequests!", cce);
    }

    String servletPath = hsReq.getServletPath();
    logger.debug("Servlet path: " + servletPath);

    if(UNFILTERED_SERVLET_PATHS.contains(servletPath)) {
      logger.debug("Not creating ManagerFactory for this request.");
      filterChain.doFilter(req, res);
      return;
    }
    
    // Receives the response, so a subclass can answer the request itself; a committed response
    // afterwards ends processing without calling the chain.
    String database = getDatabaseName(hsReq, hsRes);

    if (!hsRes.isCommitted()) {
      if (database == null) {
        filterChain.doFilter(req, res);
      } else {
        try {
          NDC.push("[db:"+database+"]");
          if(isClient()) {
            DatabaseTransactionManager.setupTransactionForWebshop(database);
          } else {
            DatabaseTransactionManager.setupTransaction(database);
          }

          filterChain.doFilter(req, res);
          // ParameterStore commits before the database; a failure in either lands in the catch and
          // rolls back.
          ParameterStore.commit(req);
          DatabaseTransactionManager.commit();
        
        } catch (Throwable t){
          // Rollback errors are only logged, so the original throwable is still what gets thrown.
          try {
            DatabaseTransactionManager.rollback();
          } catch (RuntimeException re) {
            logger.error("rollback failed", re);
          }
          // to remember the throwed exception for
          // the error form
          WorkspaceExceptionWrapper wrapper;

          // An existing wrapper is reused rather than nested, and its database is overwritten with
          // this request's.
          if (t instanceof WorkspaceExceptionWrapper) {
            wrapper = (WorkspaceExceptionWrapper) t;
          } else {
            wrapper = new WorkspaceExceptionWrapper(t);
          }
          // remember the database
          wrapper.setDatabase(database);
          
          throw wrapper;

        } finally {
          // Pops the tag pushed at the start of the try, so NDC depth stays balanced on both
          // success and failure.
          NDC.pop();
        }
      } 
    }
  }

  protected abstract String getDatabaseName(HttpServletRequest request, HttpServletResponse response) throws AccessDeniedException;

  protected abstract boolean isClient();
}
