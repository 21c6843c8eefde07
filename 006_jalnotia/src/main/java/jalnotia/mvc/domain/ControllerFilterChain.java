package jalnotia.mvc.domain;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.domain.AbstractIdentifiable;

/**
 * Facilitates filters to be applied to all requests that are delegated
 * to a <code>Controller</code>.
 * 
 * 
 */
public class ControllerFilterChain extends AbstractIdentifiable {

    private Controller controller;

    private Queue<ControllerFilter> filters;

    /**
     * Constructs a new <code>ControllerFilterChain</code>.
     * 
     * 
     * @param filters a list of <code>ControllerFilter</code> objects to apply.
     * @param controller the <code>Controller</code> to forward requests to.
     */
    public ControllerFilterChain(List<ControllerFilter> filters, Controller controller) {
        setController(controller);
        // The list is copied into a queue so polling leaves the caller's list unchanged. Each
        // filter is consumed once, so a chain serves a single pass of one request.
        setFilters(new LinkedList<ControllerFilter>(filters));
    }

    /**
     * Applies the next filter in the filter-chain.  This method is called
     * by the <code>ControllerFilter</code> to progress onwards in the filtering
     * process.  If no more filters are in the filter-chain the <code>Controller</code>
     * handles the request.
     * 
     * @param request the current <code>HttpServletRequest</code> to filter.
     * @param response the current <code>HttpServletResponse</code> to filter.
     * @throws ServletException 
     * @throws IOException 
     * @see jalnotia.mvc.domain.ControllerFilter#doFilter(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, jalnotia.mvc.domain.ControllerFilterChain)
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (getFilters().isEmpty()) {
            // The Controller is reached only after every filter has been polled.
            getController().handleRequest(request, response);
        } else {
            // Filters run in list order. A filter that does not call chain.doFilter ends
            // processing, and the Controller never handles the request.
            ControllerFilter next = getFilters().poll();
            next.doFilter(request, response, this);
        }
    }

    /**
     * Returns the <code>Controller</code> managed by this <code>ControllerFilterChain</code>.
     * 
     * @return the Controller managed by this filter-chain.
     */
    public Controller getController() {
        return controller;
    }

    private Queue<ControllerFilter> getFilters() {
        return filters;
    }

    private ControllerFilterChain setController(Controller controller) {
        this.controller = controller;
        return this;
    }

    private void setFilters(Queue<ControllerFilter> filters) {
        this.filters = filters;
    }

}
