package jalnotia.file;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.util.MimeTypeResolver;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 *    Filter for loading files from filemanager.
 *    The Filter checks if the called file can be found
 *    from filemanager. If it is, it is loaded from there.
 *    If not, the call is given to the filter chain.
 */

public class FilemanagerFilter implements Filter {

	// name of context parameter of paths that will not be handled
	// parameter must be a comma separated list of paths
	private static final String PATHLIST_CONTEXT_PARAM = "FileManagerPaths";

	private static Logger logger = Logger.getLogger(FilemanagerFilter.class);

	private ServletContext context;

	public static final String DEFAULT_MIME_TYPE = "text/plain";

	/** will hold the paths that should be ignored by this filter **/
	private Set<String> UNFILTERED_SERVLET_PATHS = new HashSet<String>();

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
		throws IOException, ServletException{

		HttpServletRequest hsReq = null;
		HttpServletResponse hsRes = null;
		try {
		    hsReq = (HttpServletRequest) req;
		    hsRes = (HttpServletResponse) res;
		} catch (ClassCastException cce) {
		    throw new IllegalArgumentException("FilemanagerFilter only filters HttpServletRequests!", cce);
		}

		logger.debug("Servlet path: " + hsReq.getServletPath());
		// Exempt paths match the servlet path exactly, after trimming.
		if (UNFILTERED_SERVLET_PATHS.contains(hsReq.getServletPath())) {

			logger.debug("Request path in exempt list, not filtering.");
			chain.doFilter(req, res);

		} else {

			logger.debug("No mapping to handle request, checking filemanager for files...");

			ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
			// Without a database the request ends with 404 instead of going down the chain.
			if (mf == null || mf.getDatabaseName() == null) {

				hsRes.sendError(HttpServletResponse.SC_NOT_FOUND);

			} else {
				String db = mf.getDatabaseName();
				logger.debug("Database: " + db);
				String dir = null;
				String file = null;
				// get the path
				String path = hsReq.getRequestURI();
				logger.debug("Request path: " + path);
				// trim context path from beginning
				if (path.startsWith( hsReq.getContextPath() )) {
					path = path.substring( hsReq.getContextPath().length() );
					logger.debug("Request path modified: \"" + path + "\"");
				}
				if (path != null && path.length() > 1) {
					int i = path.lastIndexOf('/');
					if (i != -1) {
						// if index of / isn't 0, it must be dir...
						if (i != 0) {
							// we remove leading slash
							dir = URLDecoder.decode(path.substring(1, i), "UTF-8");
							logger.debug("Directory: " + dir);
						}
						file = URLDecoder.decode(path.substring(i + 1), "UTF-8");
						logger.debug("File name: " + file);
					}
				} else if (path.equals("/")) {
					file = "index.html";
				}

				FileKeeper fk = FileKeeper.getInstance(db);

				logger.debug("Checking for file: " + file + " in dir: " + "html" + "/" + ( dir == null ? "" : dir ));
				SmileFile sf = fk.getFile("html/" + ( dir == null ? "" : dir ), file);

				if (sf.exists() && !sf.isDirectory()) {

					try{
						logger.debug("File found!");
						// use our own MIME type resolving
						String mime = MimeTypeResolver.resolveByFullName(file);
						if (mime == null) {
							mime = context.getMimeType(file);
						}
						if (mime == null) {
							mime = DEFAULT_MIME_TYPE;
						}

						// Any type containing "text" gets the configured charset, for example
						// "text/html; charset=...".
						if(mime.indexOf("text") != -1){
							String charsetWWW = WorkspaceDefaults.getCharsetWWW();
							if (charsetWWW != null && ! charsetWWW.equals(""))
								mime += "; charset=" + charsetWWW;
						}
						hsRes.setContentType(mime);
						hsRes.setDateHeader("Last-Modified", sf.getLastModified());
						// set file length
						hsRes.setContentLength(new Long(sf.getSize()).intValue());

						OutputStream out = hsRes.getOutputStream();
						sf.writeToStream(out);
						out.flush();
						res.flushBuffer();

					}catch(IOException ioe){
						// Client disconnects are matched by class name and not logged; other write
						// errors are logged, and the response is left as is.
						if(ioe.getClass().getName().indexOf("ClientAbortException") == -1){
							logger.error("FilemanagerFilter[" + hsReq.getRequestURL() + "]:" + ioe.toString());
						}
					}

				} else {

					logger.debug("File not found, calling FilterChain.");
					chain.doFilter(req, res);

				}

			}

		}

	}

	public void destroy() {

	}

	public void init(FilterConfig fc) throws ServletException {

		this.context = fc.getServletContext();

		// create list of disallowed path names
		String[] s = context.getInitParameter(PATHLIST_CONTEXT_PARAM).split(",");
		for (String string : s) {
			logger.debug("Added \"" + string.trim() + "\" to exempt list.");
			this.UNFILTERED_SERVLET_PATHS.add(string.trim());
		}

	}

}
