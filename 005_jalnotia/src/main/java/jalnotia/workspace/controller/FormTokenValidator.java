package jalnotia.workspace.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.ActionMapping;
import jalnotia.mvc.domain.Controller;
import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.util.HttpServletRequestProxy;
import jalnotia.workspace.webapp.FormToken;

public class FormTokenValidator extends ControllerFilter {    
    /**
     * Checks that the form will be submitted only once. If it has already been submitted then the user
     * is redirected to a special error page.
     */
    public void doFilter(
            HttpServletRequest request, 
            HttpServletResponse response, 
            ControllerFilterChain chain) 
                throws ServletException, IOException {        
        // check the form token
        Controller controller = chain.getController();
        ActionMapping actionMapping = controller.getActionMapping(controller.getPath(request));
        HttpServletRequestProxy proxy;
        try {
        	// A failure to wrap the request is rethrown unchecked.
        	proxy = new HttpServletRequestProxy(request);
        } catch(Exception e) {
        	throw new RuntimeException(e);
        }
        // For multipart requests the proxy replaces the request for both the token check and the
        // rest of the chain.
        if(proxy.isMultipart())
        	request = proxy.getProxy();
        // Only requests whose path maps to an action have their form token checked.
        if(actionMapping != null)
            FormToken.controlForm(request, response);
        chain.doFilter(request, response);
    }
}
