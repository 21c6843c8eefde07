package jalnotia.sse.web.admin.settings;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.sse.Adminhouse;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Forwards message template form requests to the page given in the request.
 */
public class MessageTemplateForm extends Adminhouse implements ParameterInitializer {
	
	public static final String PARAMETER_PAGE = "page";
	
	/**
	 * Initializes the parameters.
	 * @param pm the parameter manager
	 */
	public void initParameters( ParameterManager pm) {
		pm.addParameter(PARAMETER_PAGE, 0);		
	}
	
	/**
	 * This method will be called, when there is an request in with method GET.
	 * @param req the request
	 * @param res the response
	 * @throws ServletException if something goes wrong
	 * @throws IOException if something goes wrong
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doPost(req, res);		
	}
	
	/**
	 * This method will be called, when there is an request in with method POST.
	 * @param req the request
	 * @param res the response
	 * @throws ServletException if something goes wrong
	 * @throws IOException if something goes wrong
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		// The encoding must be set before ParameterManager reads the parameters, or they are
		// decoded with the container default.
		req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());
		ParameterManager parameters = new ParameterManager(this,req);
		String page = parameters.getString(PARAMETER_PAGE);
		if (!isForwardablePage(page)) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		// forward request to application specific servlet
		ServletContext sc = this.getServletContext();
		// The page is resolved against the context root, so "x/y.jsp" forwards to "/x/y.jsp".
		RequestDispatcher rd = sc.getRequestDispatcher("/" + page);
		rd.forward(req, res);
	}

	/**
	 * Checks that the page stays inside the web application and outside
	 * its WEB-INF and META-INF folders.
	 * @param page the requested page
	 * @return true if the request may be forwarded to the page
	 */
	private static boolean isForwardablePage(String page) {
		if (page == null) {
			return true;
		}
		String path = page;
		// Only the part before "?" is checked; the query string is still passed on to the forward.
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// Backslashes count as separators, so "WEB-INF\web.xml" is caught like "WEB-INF/web.xml".
		path = path.replace('\\', '/');
		for (String segment : path.split("/")) {
			// Anything after ";" is dropped before comparing, so "WEB-INF;x" still matches
			// WEB-INF.
			int param = segment.indexOf(';');
			if (param >= 0) {
				segment = segment.substring(0, param);
			}
			// Any "%" is refused, because an encoded segment such as "%2e%2e" would pass the
			// literal checks.
			if (segment.equals("..")
					|| segment.equalsIgnoreCase("WEB-INF")
					|| segment.equalsIgnoreCase("META-INF")
					|| segment.indexOf('%') >= 0) {
				return false;
			}
		}
		return true;
	}
}
