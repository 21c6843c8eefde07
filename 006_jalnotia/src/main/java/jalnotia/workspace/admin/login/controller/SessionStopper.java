/*
 * Filter that logs the admin out: it empties and invalidates the current session, if there is one,
 * and redirects to the admin Login page. It passes on the errorcode and redirect parameters when
 * they are present, and it never continues the chain.
 */
package jalnotia.workspace.admin.login.controller;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * <p>Destroys credentials on HTTP session.</p>
 */
public class SessionStopper extends ControllerFilter {

	@Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                    										throws IOException {

		HttpSession session = request.getSession(false);
		
		if (session != null) {			
			
			// The names are copied into a separate list before removal. Each removeAttribute also
			// fires unbinding, so the AdminSessionListener deletes the session's temporary files.
			List<String> names = Collections.list(session.getAttributeNames());			
			List<String> namesCopy = new LinkedList<String>(names);
			for(String name:namesCopy){
				session.removeAttribute(name);
			}
			
			session.invalidate();
		}
		
		// Produces, for example, ?errorcode=3&redirect=X, or ?redirect=X when there is no
		// errorcode; the separator depends on whether errorcode was added first.
		StringBuffer query = new StringBuffer();
		if(request.getParameter("errorcode")!=null){
			query.append("?errorcode="+request.getParameter("errorcode"));
		}
    	if(request.getParameter("redirect")!=null){
    		if(query.length()>0){
    			query.append("&");
    		}
    		else{
    			query.append("?");
    		}
		    query.append("redirect="+request.getParameter("redirect"));
		}
        	
		response.sendRedirect(OperatorDefaults.getAdminRoot() + "/Login"+query);		

    }
}
