/*
 * Filter that ends the chain by redirecting the browser to the organization's own Login URL, with
 * the login data in the query string. It resolves the organization through a LoginManager taken
 * from the managerFactory attribute and builds Credentials from User and Password. It resolves the
 * language, falling back to a default, and normalizes the browser name and version. It never calls
 * the rest of the chain.
 */
package jalnotia.workspace.admin.login.controller;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.workspace.admin.login.model.Browser;
import jalnotia.workspace.admin.login.model.Credentials;
import jalnotia.workspace.admin.login.model.Language;
import jalnotia.workspace.admin.login.model.LoginManager;
import jalnotia.workspace.admin.login.model.LoginManagerFactory;
import jalnotia.workspace.admin.login.model.Organization;

/**
 * <p>Redirects from login view controller to front-end controller.</p>
 */
public class LoginControllerRedirector extends ControllerFilter {

	private static final String URL_ENCODING = "UTF-8";

    /**
     * {@inheritDoc}
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
			throws IOException {

		LoginManagerFactory managerFactory = (LoginManagerFactory) request.getAttribute("managerFactory");
		LoginManager manager = managerFactory.createLoginManager();

		// load related resources for a login
		Organization organization = manager.loadOrganization(request.getParameter("Organization"));
		// The query below sends getMD5Hash of these credentials rather than the password as typed.
		Credentials credentials = new Credentials(request.getParameter("User"), request.getParameter("Password"),
				false);
		// A missing parameter or a lookup that yields null both fall back to Language.DEFAULT, so
		// language is never null below.
		Language language = null;
		if (request.getParameter("Language") != null) {
			language = Language.getLanguageByCountryCode(request.getParameter("Language"));
		}
		if (language == null) {
			language = Language.DEFAULT;
		}

		Browser browser = Browser.create(request.getParameter("browser_name"), request.getParameter("browser_version"));
		
		// store language preference in a cookie
		Cookie cookie = new Cookie(SessionStarter.ADMIN_LANG, language.getLanguageCode());
		// Integer.MAX_VALUE seconds keeps the cookie as long as the browser allows. The cookie
		// holds the language code, while the query carries the country code.
		cookie.setMaxAge(Integer.MAX_VALUE);
		response.addCookie(cookie);

		StringBuilder query = new StringBuilder()
			.append("Organization=" + URLEncoder.encode(organization.getDatabase(), URL_ENCODING))
			.append("&User=" + URLEncoder.encode(credentials.getUsername(), URL_ENCODING))
			.append("&Password=" + credentials.getMD5Hash())
			.append("&Language=" + URLEncoder.encode(language.getCountryCode(), URL_ENCODING))
			.append("&browser_name=" + URLEncoder.encode(browser.getName(), URL_ENCODING))
			.append("&browser_version=" + browser.getVersion());

		// The optional redirect value is passed on as received; SessionStarter later reads it as
		// Base64.
		if (request.getParameter("redirect") != null) {
			query.append("&redirect=" + request.getParameter("redirect"));
		}
		
		// The target is built from organization.getURL() plus /Login, so each organization's base
		// URL decides where the login continues.
		response.sendRedirect(organization.getURL() + "/Login?" + query);
    }
}
