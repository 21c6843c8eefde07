/*
 * Filter that calls Adminhouse.getSession with its configured zone before passing the request down
 * the controller chain.
 */
package jalnotia.workspace.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.Config;
import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.sse.Adminhouse;

public class UserRightsVerifier extends ControllerFilter {
    private String zone;
    
    public UserRightsVerifier() {
        super();
    }
    
    /**
     * @param zone The /sse_zone/... need of the page which is going to be requested.
     */
    public UserRightsVerifier(String zone) {
        this();
        
        setZone(zone);
    }
    
    /**
     * The zone parameter from the filter's Config replaces any zone given to the constructor.
     */
    public void init(Config config) {
    	super.init(config);
        setZone(config.getParameter("zone"));
    }

    public void doFilter(
            HttpServletRequest request, 
            HttpServletResponse response, 
            ControllerFilterChain chain) 
                throws ServletException, IOException {
        // The returned session is discarded and the call is made only for its effect, with null as
        // the third argument, before the chain continues.
        Adminhouse.getSession(request, response, null, getZone());
        chain.doFilter(request, response);
    }
    
    private String getZone() {
        return zone;
    }
    
    private void setZone(String zone) {
        this.zone = zone;
    }
}
