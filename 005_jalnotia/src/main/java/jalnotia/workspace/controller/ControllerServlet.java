/*
 * Routes GET and POST requests to a Module chosen by the servlet path's prefix, up to and
 * including the first underscore. init fills the modules map from init parameters whose names
 * start with config/, and each parameter's value names a module XML resource. doPost looks the
 * prefix up in that map and answers 404 when nothing matches. The map is created in init, read on
 * every request and dropped in destroy.
 */
package jalnotia.workspace.controller;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.data.xml.ClassLoaderStreamFactory;
import jalnotia.mvc.data.xml.ModuleXMLDAO;
import jalnotia.mvc.domain.Module;
import jalnotia.sse.Adminhouse;

/**
 * A ControllerServlet receives all the requests and redirects them to the Module.
 */
public class ControllerServlet extends Adminhouse {
	/**
	 * Ends each module path and marks where the routing prefix stops in a servlet path, so init
	 * and doPost both depend on this same character.
	 */
	private static final String MODULE_PATH_SEPARATOR = "_";
	
	private static final Logger logger = Logger.getLogger(ControllerServlet.class);
	
	private Map<String, Module> modules;	
	
	private void addModule(Module module) {
		// A duplicate path is rejected with IllegalArgumentException, which propagates out of
		// init.
		if(modules.containsKey(module.getPath())) {
			String msg = "The Module is already mapped: " + module;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		} else
			modules.put(module.getPath(), module);
	}
	
	/**
	 * Releases all resources used by the ControllerServlet.
	 * @see GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		setModules(null);
		super.destroy();
	}
	
	/**
	 * Loads the Modules.
	 * @see HttpServlet#init(ServletConfig)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		setModules(new HashMap<String, Module>());
		Enumeration<String> e = config.getInitParameterNames();
		while(e.hasMoreElements()) {
			String moduleFile = e.nextElement();
			if(!moduleFile.startsWith("config/"))
				continue;
			// The parameter's value names the resource to read, and only the first Module the file
			// yields is used.
			Module module = new ModuleXMLDAO(new ClassLoaderStreamFactory(
					config.getInitParameter(moduleFile))).load().iterator().next();
			// substring(6) keeps the slash after config, so a parameter named config/customer
			// gives the path /customer_.
			String modulePath = moduleFile.substring(6) + MODULE_PATH_SEPARATOR;
			module.setPath(modulePath);
			addModule(module);
		}
	}
	
	/**
	 * Called by the server (via the service method) to allow a servlet to handle a GET request.
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Keeps everything up to and including the first underscore, so /customer_list gives
		// /customer_. A path with no underscore gives an empty prefix, which no registered module
		// path can match.
		String path = request.getServletPath().substring(0, 
				request.getServletPath().indexOf(MODULE_PATH_SEPARATOR) + 1);
		Module module = getModule(path);
		if(module != null)
			// handle the request
			module.handleRequest(request, response);
		else
			// there is no such Module
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "There is no such module: " + path);
	}
	
	private Module getModule(String path) {
		return modules.get(path);
	}
	
	private void setModules(Map<String, Module> modules) {
		this.modules = modules;
	}
}
