/*
 * Filter that redirects non-secure requests to the configured secure URL and lets all other
 * requests continue down the chain.
 */
package jalnotia.workspace.admin.login.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * <p>Redirects to secure URL.</p>
 */
public class SSLRedirector extends ControllerFilter {

	@Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                            throws ServletException, IOException {
		
        // Redirects only when a secure URL is configured, the request is not secure, and the
        // request URL differs from that URL. The last test keeps a non-secure request that already
        // targets the secure URL from being redirected to itself in a loop.
        if (OperatorDefaults.getSecureURL() != null && !request.isSecure()
        		&& !request.getRequestURL().toString().equals(OperatorDefaults.getSecureURL()))
        {
            // redirect to secure url
            response.sendRedirect(OperatorDefaults.getSecureURL());
        } else {
            chain.doFilter(request, response);
        }
    }
}
