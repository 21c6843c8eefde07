/*
 * Serves the login page: each GET or POST is decoded with the configured web charset and then
 * handed to one of two filter modules built once in the constructor. A request carrying the Login
 * parameter goes to the login-processing module; any other request goes to the module that ends by
 * rendering LoginForm. Both modules live in fields of the servlet instance and are reused for
 * every request it serves.
 */
package jalnotia.workspace.operator.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.Module;
import jalnotia.workspace.admin.login.controller.LoginControllerRedirector;
import jalnotia.workspace.admin.login.controller.LoginExceptionHandler;
import jalnotia.workspace.admin.login.controller.LoginTransactionHandler;
import jalnotia.workspace.admin.login.controller.LoginWatchdog;
import jalnotia.workspace.admin.login.controller.SSLRedirector;
import jalnotia.workspace.admin.login.controller.ViewDisplayer;
import jalnotia.workspace.admin.login.view.LoginForm;
import jalnotia.workspace.operator.OperatorDefaults;

public class LoginControllerDispatcher extends HttpServlet {
	/**
	 * Only presence is tested, so an empty value still counts as a login request.
	 */
	public static final String REQUEST_PARAM_LOGIN = "Login";

	private Module loginHandler;
	private Module loginForm;

	/**
	 * Filters are attached in the order shown; the form module starts with SSLRedirector and ends
	 * with the LoginForm view.
	 */
	public LoginControllerDispatcher() {
		// Compose the modules which make up this part of the application
		setLoginForm(new Module("")
			.addFilter(new SSLRedirector())
			.addFilter(new ViewDisplayer(new LoginForm())));

		setLoginHandler(new Module("")
			.addFilter(new LoginTransactionHandler())
			.addFilter(new LoginExceptionHandler())
			.addFilter(new LoginWatchdog())
			.addFilter(new LoginControllerRedirector()));
	}


	/**
	 * GET is routed exactly like POST, so login fields sent as a query string are handled too.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * The encoding has to be set before the first getParameter call; once parameters have been
	 * read, setting it no longer has any effect.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Set the character encoding to something we can decode
		request.setCharacterEncoding(OperatorDefaults.getCharsetWWW());
		// Depending on what the request contains, fork into multiple paths
		if (request.getParameter(LoginControllerDispatcher.REQUEST_PARAM_LOGIN) != null) {
			// Case: Login request
			this.getLoginHandler().handleRequest(request, response);
		} else {
			// Other case: return login form
			this.getLoginForm().handleRequest(request, response);
		}
	}
	private Module getLoginForm() {
		return loginForm;
	}
	private Module getLoginHandler() {
		return loginHandler;
	}
	private void setLoginForm(Module loginForm) {
		this.loginForm = loginForm;
	}
	private void setLoginHandler(Module handler) {
		this.loginHandler = handler;
	}
}
