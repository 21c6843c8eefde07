/*
 * A servlet that sends every GET and POST to one of two filter chains, both built once in the
 * constructor and held in private fields for the life of the servlet instance. If a Logout
 * parameter is present, the request goes to the two-filter logout module. Otherwise it goes to the
 * eight-filter login module, so any request without that parameter is treated as a login attempt.
 */
package jalnotia.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.Module;
import jalnotia.workspace.admin.login.controller.ClientIPVerifier;
import jalnotia.workspace.admin.login.controller.CookieSquasher;
import jalnotia.workspace.admin.login.controller.CredentialsVerifier;
import jalnotia.workspace.admin.login.controller.DatabaseVerifier;
import jalnotia.workspace.admin.login.controller.LoginExceptionHandler;
import jalnotia.workspace.admin.login.controller.LoginTransactionHandler;
import jalnotia.workspace.admin.login.controller.LoginWatchdog;
import jalnotia.workspace.admin.login.controller.SessionStarter;
import jalnotia.workspace.admin.login.controller.SessionStopper;

public class LoginController extends HttpServlet {
	public static final String PARAM_LOGOUT = "Logout";

	private Module loginModule;
	private Module logoutModule;

	/**
	 * Filters are added in the order written. Each chain gets its own CookieSquasher instance, so
	 * the two modules share no filter objects.
	 */
	public LoginController() {
		setLoginModule(new Module("")
				.addFilter(new LoginTransactionHandler())
				.addFilter(new LoginExceptionHandler())
				.addFilter(new LoginWatchdog())
				.addFilter(new DatabaseVerifier())
				.addFilter(new ClientIPVerifier())
				.addFilter(new CredentialsVerifier())
				.addFilter(new CookieSquasher())
				.addFilter(new SessionStarter()));
		
		setLogoutModule(new Module("")
				.addFilter(new CookieSquasher())
				.addFilter(new SessionStopper()));
	}
	
	/**
	 * GET is handled exactly like POST, so Logout can also arrive as a query-string parameter.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Only presence is tested, not the value: a request carrying Logout with an empty value
		// still logs out, and one without it always enters the login chain.
		if (request.getParameter(PARAM_LOGOUT) != null) {
			getLogoutModule().handleRequest(request, response);
		} else {
			getLoginModule().handleRequest(request, response);
		}
	}

	private Module getLoginModule() {
		return loginModule;
	}

	private Module getLogoutModule() {
		return logoutModule;
	}

	private void setLoginModule(Module loginModule) {
		this.loginModule = loginModule;
	}

	private void setLogoutModule(Module logoutModule) {
		this.logoutModule = logoutModule;
	}
}
