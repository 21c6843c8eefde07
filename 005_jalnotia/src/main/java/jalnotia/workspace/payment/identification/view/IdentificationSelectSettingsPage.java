package jalnotia.workspace.payment.identification.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Script;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.View;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;

/**
 * Entry form for configuring identification methods
 */
public class IdentificationSelectSettingsPage extends SimpleAdminServlet implements ParameterInitializer {

	public static final String REQUEST_ACTION = "action";
	public static final int SAVE = 1;
	public static final int CANCEL = 0;

	/** Renderer */
	private View bodyRenderer;

	private View getBodyRenderer() {
		return bodyRenderer;
	}

	private void setBodyRenderer(View bodyRenderer) {
		this.bodyRenderer = bodyRenderer;
	}

	/** Handler */
	private Action requestHandler;

	public Action getRequestHandler() {
		return requestHandler;
	}

	public void setRequestHandler(Action requestHandler) {
		this.requestHandler = requestHandler;
	}

	/**
	 * Creates the view with renderer IdentificationSelectSettingsRenderer and handler
	 * IdentificationSelectSettingsController
	 */
	public IdentificationSelectSettingsPage() {
		// Each page instance gets its own renderer and controller.
		setBodyRenderer(new IdentificationSelectSettingsRenderer());
		setRequestHandler(new IdentificationSelectSettingsController());
	}

	/**
	 * Get module where this servlet belongs to
	 * 
	 * @see jalnotia.sse.util.BaseServlet#getModule(javax.servlet.http.HttpServletRequest)
	 */
	public String getModule(HttpServletRequest req) {
		return "payment";
	}

	/**
	 * Returns the tab id of the tabset this servlet uses
	 * 
	 * @see jalnotia.sse.util.SimpleAdminServlet#getTabSetId()
	 */
	public int getTabSetId() {
		return 12;
	}

	/**
	 * Returns the id of the tab this servlet uses
	 * 
	 * @see jalnotia.sse.util.SimpleAdminServlet#getTabId()
	 */
	public int getTabId() {
		return 1;
	}

	/**
	 * Add javascript to the page
	 * 
	 * @see jalnotia.sse.util.SimpleAdminServlet#addJavaScript(org.apache.ecs.html.Head,
	 *      jalnotia.util.ParameterManager,
	 *      javax.servlet.http.HttpServletRequest,
	 *      jalnotia.sse.DBModel, java.lang.String)
	 */
	public void addJavaScript(Head head, ParameterManager pm, HttpServletRequest req, DBModel model, String lang) throws Exception {
		// Add some javascript code
		head.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2").addElement(
						"function SubmitToMain(value) {\n" + "  " + "document.forms[0]" + ".target='main';\n" + "  Submit(value);\n" + "}\n"));
	}

	/**
	 * Get parameters
	 * 
	 * @see jalnotia.sse.util.SimpleAdminServlet#getParameters(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, jalnotia.sse.DBModel, int)
	 */
	public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model, int method) throws Exception {
		// A new ParameterManager is built for each request, so the action does not carry over
		// between requests.
		ParameterManager pm = new ParameterManager(this, req);
		return pm;
	}

	/**
	 * Make the page
	 * 
	 * @see jalnotia.sse.util.SimpleAdminServlet#makeThePage(jalnotia.util.ParameterManager,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, jalnotia.sse.DBModel,
	 *      java.lang.String)
	 */
	public ConcreteElement makeThePage(ParameterManager pm, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
		// The action defaults to CANCEL (0) through initParameters, so only an explicit action of
		// 1 saves.
		int action = pm.getInt(REQUEST_ACTION);
		if (action == SAVE) {
			// Save the settings
			getRequestHandler().perform(null, req);
		}

		// Show the content page.
		return new ElementContainer().addElement(getBodyRenderer().renderResponse(req));
	}

	/**
	 * Add parameters to workspace parameter object
	 * 
	 * @param pm
	 *            ParameterManager object
	 * @see jalnotia.util.ParameterInitializer#initParameters(jalnotia.util.ParameterManager)
	 */
	public void initParameters(ParameterManager pm) {
		// Default action is CANCEL, so a plain page load only shows the settings.
		pm.addParameter(REQUEST_ACTION, 1, new Integer(CANCEL));
	}

}
