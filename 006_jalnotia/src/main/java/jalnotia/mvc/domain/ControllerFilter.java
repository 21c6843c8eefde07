package jalnotia.mvc.domain;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for filters applied by a <code>ControllerFilterChain</code> to
 * requests delegated to a <code>Controller</code>.
 * 
 * 
 */
public abstract class ControllerFilter extends Configurable {

    /**
     * Filters the request.  Implementations call <code>chain.doFilter</code> to
     * continue processing.
     *
     * 
     * @param request the current <code>HttpServletRequest</code>.
     * @param response the current <code>HttpServletResponse</code>.
     * @param chain the current <code>ControllerFilterChain</code>.
     * @throws ServletException 
     * @throws IOException 
     */
    public abstract void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
            throws ServletException, IOException;

}
