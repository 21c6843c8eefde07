/*
 * Checks that the request and response are HTTP, then passes the chain a
 * ResponseSplittingProtectedHttpServletResponseWrapper, so filters and servlets further down the
 * chain set headers and redirects through its control-character filter.
 */
package jalnotia.workspace.webapp;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Using the <code>ResponseSplittingProtectedHttpServletResponseWrapper</code>
 * to protect against HTTP Response Splitting attacks.
 *
 * @see ResponseSplittingProtectedHttpServletResponseWrapper
 */
public class ResponseSplittingProtectionFilter implements Filter {


  public void init(FilterConfig config) throws ServletException {
  }

  public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException {
    if (!(res instanceof HttpServletResponse)) {
      throw new IllegalArgumentException("This filter can only be used to filter HttpServletResponse!!");
    }
    if (!(req instanceof HttpServletRequest)) {
      throw new IllegalArgumentException("This filter can only be used to filter HttpServletRequest!!");
    }
    
    // Only components after this filter see the wrapper; earlier filters still hold the unwrapped
    // response.
    filterChain.doFilter(req, new ResponseSplittingProtectedHttpServletResponseWrapper((HttpServletRequest)req, (HttpServletResponse)res));
  }

  public void destroy() {
  }

}
