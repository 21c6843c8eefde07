package jalnotia.workspace.admin.login.view;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.View;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.admin.login.model.Language;
import jalnotia.workspace.admin.login.model.LoginException;
import jalnotia.workspace.operator.OperatorDefaults;
import jalnotia.workspace.system.domain.Product;

/**
 * Renders LoginForm.html with fields prefilled from request parameters. Language and input focus
 * are chosen per request.
 */
public class LoginForm extends View {
	public static final String REQUEST_ARG_EXCEPTION = "jalnotia.workspace.admin.login.LoginException";

	public static final String REQUEST_PARAM_REDIRECT = "redirect";
	public static final String REQUEST_PARAM_ERROR = "errorcode";

	public static final String REQUEST_PARAM_DATABASE = "Organization";
	public static final String REQUEST_PARAM_USERNAME = "User";
	public static final String REQUEST_PARAM_HASH = "Password";
	public static final String REQUEST_PARAM_LANGUAGE = "Language";

	public static final String REQUEST_PARAM_BROWSER_NAME = "browser_name";
	public static final String REQUEST_PARAM_BROWSER_VERSION = "browser_version";

	public LoginForm() {
		super();
	}

	public String getContentType() {
		return "text/html; charset=UTF-8";
	}
	/**
	 * Get https:// URL from the current request,
	 * with any explicit port removed so that the
	 * default https port is used.
	 */
	private String getSecureURL(HttpServletRequest request) {
		// Make URL secure
		String secureURL = request.getRequestURL().toString().replaceFirst("^http:", "https:");
		// Take away the :port part
		secureURL = secureURL.replaceFirst(":\\d\\d*", "");
		return secureURL;
	}
	/**
	 * Request values echoed into the page are passed through Utils.htmlentities before being set
	 * as template variables.
	 */
	public String renderResponse(HttpServletRequest request) {
		// Prepare the template
		Template template = Template.load(LoginForm.class.getResource("LoginForm.html"), OperatorDefaults.getCharsetWWW());
		template.setVariable("htmlRoot", OperatorDefaults.getHtmlRoot());
		template.setVariable("charset", OperatorDefaults.getCharsetWWW());
		// Check errors
		LoginException loginException = LoginException.getException(request.getParameter(REQUEST_PARAM_ERROR));
		// A null exception means no alert block is written.
		if (loginException != null) {
			Template alertBlock = template.getBlock("alertBlock");
			alertBlock.setVariable("alertMessage", loginException.getErrorMessage());
			alertBlock.write();
		}
		// Check whether SSL is in use, and if not
		// provide a warning with a link to the
		// https-protected version.
		if (!request.isSecure()) {
			// The link always targets the default HTTPS port, because getSecureURL strips the
			// port.
			String secureURL = this.getSecureURL(request);
			Template nonSSLWarningBlock = template.getBlock("SSLURL");
			nonSSLWarningBlock.setVariable("httpsURL", Utils.htmlentities(secureURL));
			nonSSLWarningBlock.write();
		}
		// Do we want to redirect
		if (request.getParameter(LoginForm.REQUEST_PARAM_REDIRECT) != null) {
			template.setVariable("redirect", Utils.htmlentities(request.getParameter(LoginForm.REQUEST_PARAM_REDIRECT)));
		}
		// Get organization
		String organization = request.getParameter(LoginForm.REQUEST_PARAM_DATABASE);
		// An empty organization counts as missing when the focus is chosen below.
		if (organization == null)
			organization = "";
		// The organization field exists only for shared products, so the focus can go to it only
		// then.
		if (Product.getProduct().isShared()) {
			Template organizationBlock = template.getBlock("organizationBlock");
			organizationBlock.setVariable("organization", Utils.htmlentities(organization));
			organizationBlock.write();
		}
		// Get user from request parameter
		String user = request.getParameter(LoginForm.REQUEST_PARAM_USERNAME);
		if (user == null) user = "";
		template.setVariable("user", Utils.htmlentities(user));
		// Get language from request parameter
		Language language = null;
		// Lookup order is parameter (by country code), cookie and browser locales (by language
		// code), then DEFAULT. Each step runs only while language is still null.
		if (request.getParameter(LoginForm.REQUEST_PARAM_LANGUAGE) != null) {
			language = Language.getLanguageByCountryCode(request.getParameter(LoginForm.REQUEST_PARAM_LANGUAGE));
		}
		// No request parameter: get language from cookie
		if (language == null && request.getCookies() != null) {
			// getCookies gives null when there are no cookies, hence the check above. Only the
			// first sse.admin.lang cookie is read, even if its value matches no language.
			for (Cookie cookie : request.getCookies()) {
				if (cookie.getName().equals("sse.admin.lang")) {
					language = Language.getLanguageByLanguageCode(cookie.getValue());
					break; // Got it, so let's break the loop
				}
			}
		}
		// No cookie: get language from browser
		if (language == null) {
			// Locales come in the browser's preference order, so the first known language wins.
			for (Locale locale : Collections.list((Enumeration<Locale>) request.getLocales())) {
				language = Language.getLanguageByLanguageCode(locale.getLanguage().toLowerCase());
				if (language != null) break; // Got it, so let's break the loop
			}
		}
		// No match found: get default language
		if (language == null) {
			// Guarantees a non-null language for the equals call below.
			language = Language.DEFAULT;
		}
		// Get list of all languages and generate a list in the html
		// document, with the selected language selected.
		for (Language l : Language.getLanguages()) {
			Template languageBlock = template.getBlock("languageBlock");
			languageBlock.setVariable("languageCode", l.getCountryCode());
			languageBlock.setVariable("languageName", l.getName());
			// Select current language if it is active
			if (language.equals(l)) {
				languageBlock.setVariable("languageIsSelected", "selected");
			}
			languageBlock.write();
		}
		// No organization -> focus on organization
		if (Product.getProduct().isShared() && organization.equals("")) {
			// Focus goes to the first empty field among organization (shared only) and user. It
			// falls back to password.
			template.setVariable("focus", "Organization");
		}
		// Organization non-null, user null -> focus on user
		else if (user.equals("")) {
			template.setVariable("focus", "User");
		}
		// Organization non-null, user non-null -> focus on password
		else {
			template.setVariable("focus", "Password");
		}
		// A fixed US locale keeps the timestamp format independent of the server default.
		template.setVariable("generationTime", DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US).format(new Date()));
		template.write();
		return template.toString();
	}
}
