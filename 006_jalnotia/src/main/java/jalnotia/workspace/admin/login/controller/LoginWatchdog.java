package jalnotia.workspace.admin.login.controller;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.admin.login.model.AuthenticationException;
import jalnotia.workspace.admin.login.model.LoginException;

/**
* <p>Performs watchdog duties on the portal. Validates
* events in the login process and warns about suspicious
* input.</p>
* 
* <p>The watchdog reponds in two ways to suspicious login
* attempts.
* <ol><li>If the organization name contains un-wanted chars.,
*         it stops the login process with an authentication
*         exception.</li>
*     <li>If the caught exception is a type of <tt>LoginException</tt>
*         or if any input value contains a potential attack, it
*         generates an alert with the Log4J logging facility.</li>
*  </ol>
* <i>This class functions as a front controller on incoming
* requests, but it can be seen as an observer on potential
* security breaches.</i>
*/

public class LoginWatchdog extends ControllerFilter {

	private static Logger logger = Logger.getLogger(LoginWatchdog.class);
	/**
	 * A value containing any of these characters is logged as suspicious. These characters only
	 * cause a warning and never block the request.
	 */
	private static final char[] BLACKLIST = new char[] { '\'', '"', '<', '>', '%', '\\', '/'};
	/**
	 * matches() must cover the whole name, so it needs 3 to 40 lowercase ASCII letters or digits.
	 * For example "shop01" passes, while "ab" (too short) and "Shop" (uppercase) fail.
	 */
	private static final Pattern organizationValidationPattern = Pattern.compile("[a-z0-9]{3,40}");
	
	/** 
	* {@inheritDoc}
	*/
	public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain) throws ServletException, IOException {


		//FRONT CONTROLLER FUNCTIONALITY.
		//check that the request isn't trying to mess with the organization name
		String database = request.getParameter("Organization"); 
		// A null organization passes this check, and later filters decide what a missing name
		// means.
		if(database==null || isOrganizationValid(database)){
			try{
				//OBSERVER FUNCTIONALITY.
				//pass the request to the next filter in the chain. if LoginException occurs,
				//we can annotate the output with a warning akin to the returned error code.
				chain.doFilter(request, response);
			} catch(LoginException le){
				// The exception is rethrown unchanged, so an outer handler still turns it into an
				// error code.
				warnAboutSuspiciousInput(request);
				throw le;
			}			
		} else {
			// A malformed name never reaches later filters; the login ends with an
			// AuthenticationException.
			logger.info("Malformed organization name in login: '"+database+"'. Interrupting the login process.");
			warnAboutSuspiciousInput(request);
			throw new AuthenticationException();
		}
	}

	/**
	 * Control the input to see if it contains attempts
	 * at exploitation (mostly SQL injection).
	 * @param value the value to check
	 * @return boolean
	 */
    private boolean isSuspicious(String value){
    	// Null values are never suspicious.
    	if(value!=null){
        	for(char c:BLACKLIST){
        		if(value.indexOf(c)!=-1){
        			return true;
        		}
        	}
    	}
    	return false;
    }
    
	private boolean isOrganizationValid(String organizationName) {
		Matcher matcher = organizationValidationPattern.matcher(organizationName);
		return matcher.matches();
	}
	
	/**
	 * If input is suspicious, create a WARNING log message. 
	 * @param request
	 */
	private void warnAboutSuspiciousInput(HttpServletRequest request){
		String database = request.getParameter("Organization");
		String username = request.getParameter("User");
		// Only Organization and User are inspected and logged; the password is never written to
		// the log.
		if(isSuspicious(database) || isSuspicious(username)){
			logger.warn("SUSPICIOUS LOGIN ATTEMPT: database=" + database + ", username=" + username + ", ip=" + request.getRemoteAddr());
		}
	}
	
}
