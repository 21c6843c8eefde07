/*
 * Filter that starts a fresh admin session after login and then redirects the browser. It discards
 * any existing session and stores the organization, user, browser and language on the new one. It
 * adds a form token, sets a P3P header and registers an AdminSessionListener so the session's
 * temporary files are removed when the session ends. It redirects to a Base64-encoded redirect
 * parameter when that decodes to a local target, and to the admin Index page otherwise. It never
 * calls the chain.
 */
package jalnotia.workspace.admin.login.controller;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admin.login.model.Browser;
import jalnotia.workspace.admin.login.model.Language;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.webapp.FormToken;

/**
 * <p>Stores credentials on HTTP session.</p>
 */
public class SessionStarter extends ControllerFilter {

	/**
	 * This name is shared by the session attribute set here and the cookie set in
	 * LoginControllerRedirector; the session gets the country code, the cookie the language code.
	 */
	public static final String ADMIN_LANG = "sse.admin.lang";
	
    /** 
     * {@inheritDoc}
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                    									throws IOException {


    	// Discards any session the request already carries and creates a new one.
    	HttpSession oldSession = request.getSession(false);
    	// Invalidating first means the logged-in user always gets a new session id rather than one
    	// that existed before login.
    	if (oldSession != null) {
    		oldSession.invalidate();
    	}
    	HttpSession session = request.getSession(true);
    	
    	// The same Organization value is stored under both the database and organization attribute
    	// names.
    	session.setAttribute("sse.admin.database", request.getParameter("Organization"));
    	session.setAttribute("sse.admin.organization", request.getParameter("Organization"));
    	session.setAttribute("sse.admin.user", request.getParameter("User"));
    	
    	FormToken.addTokenToSession(session);

    	//name, version
    	Browser browser = Browser.create(request.getParameter("browser_name"),
				request.getParameter("browser_version"));
		session.setAttribute("sse.admin.browser.name", browser.getName());
		session.setAttribute("sse.admin.browser.version", browser.getVersion());

		Language language = null;
		if (request.getParameter("Language") != null) {
			language = Language.getLanguageByCountryCode(request.getParameter("Language"));
		}
		if (language == null) {
			language = Language.DEFAULT;
		}
		// Stores the country code as sent in the Language parameter, or the default's code when
		// the parameter is missing or unresolved.
		session.setAttribute(ADMIN_LANG, language.getCountryCode());
	
    	// Add the P3P Policy Header
		response.setHeader("P3P", WorkspaceDefaults.getP3PCompactPolicyHeader());
		
		//register session handler
		AdminSessionListener.doSessionTracking(request.getParameter("Organization"), session);
		
		//redirect page (URL should be Base64 encoded)
		if(request.getParameter("redirect")!=null && Base64.isArrayByteBase64(request.getParameter("redirect").getBytes())){
			// isArrayByteBase64 only checks that the characters are valid Base64; the decoded
			// bytes become a String using the platform default charset.
			String redirect=new String(Base64.decodeBase64(request.getParameter("redirect").getBytes()));			
			if (isLocalRedirect(redirect, request)) {
				response.sendRedirect(redirect);
			} else {
				response.sendRedirect(BuildConstants.getAdminRoot() + "Index");
			}
		} else {
			response.sendRedirect(BuildConstants.getAdminRoot() + "Index");
		}

    }

    private static boolean isLocalRedirect(String target, HttpServletRequest request) {
    	try {
    		URI uri = new URI(target);
    		if (uri.getScheme() == null && uri.getRawAuthority() == null) {
    			return true;
    		}
    		return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
    				&& request.getServerName().equalsIgnoreCase(uri.getHost());
    	} catch (URISyntaxException e) {
    		// A target that cannot be parsed counts as not local, so the caller falls back to the
    		// Index redirect.
    		return false;
    	}
    }
}
