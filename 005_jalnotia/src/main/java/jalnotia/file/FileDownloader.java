package jalnotia.file;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductSession;
import jalnotia.sse.DBModel;
import jalnotia.sse.Options;
import jalnotia.util.MimeTypeResolver;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * This servlet is used to download files from filemanager or personified directory.
 * <p>
 * The url for the servlet by default is
 * <code>http://example.com/{application}/{database}/filemanager/{filepath}</code>
 * </p><p>
 * The given filepath can can contain additional directory information.
 * In that case the path is module/directory
 * </p><p>
 * It can also be an old style file url, which differs from normal only in that
 * there's also fileoot directory to know there the file is located. In that case
 * the url looks like this: <code>http://example.com/{application}/{database}/files/{file_root}/{directory}/{filepath}</code>
 * </p><p>
 * Note, however, that the servlet path must end with "files" for such urls.
 * </p>
 * The http header Content-Disposition will not be set by this, but it must be set by the servlet which
 * redirects to FileDownloader
 */
public class FileDownloader extends HttpServlet {

	private static final long serialVersionUID = 1L;

    private static Logger logger = Logger.getLogger(FileDownloader.class);
    public static final String DEFAULT_MIME_TYPE = "text/plain";

    public FileDownloader() {
        super();
    }

    /**
     * Streams the requested file to the response. A missing product thumbnail
     * is created first when possible.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) 
    		throws ServletException, IOException {
    	boolean startedToWriteResponse = false;
    	
    	ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
    	
    	// Without a database name there is no file root to look in, so the request is answered
    	// with 404.
    	if (mf != null && mf.getDatabaseName() != null) {
            String database = mf.getDatabaseName();
            logger.debug("Database: " + database);

    	    String directory = null;
    	    String fileName = null;
    	    
    	    String pathInfo = req.getPathInfo();
    	    if (pathInfo != null && pathInfo.length() > 1) {
    	    	logger.debug("Path info: " + pathInfo);
    	    	
    	    	// URL contains "files" when referring to older filemanager urls.
    	    	// It's an indication that additional string parameters must be skipped.
    	    	if (req.getServletPath().endsWith("files")) {
    	    		logger.debug("Old style filemanager url");
    	    		
    	    		// Remove first parameter
    	    		int ignoredDBNameEnd = pathInfo.indexOf('/', 1);
    	    		// For "/db/dir/a.png" the leading "/db" is dropped, leaving "/dir/a.png".
    	    		// Without a second slash the path stays as it is.
    	    		if (ignoredDBNameEnd != -1) {
	    	    		pathInfo = pathInfo.substring(ignoredDBNameEnd);
	    	    		logger.debug("Path info changed to: " + pathInfo);
    	    		}
    	    	}

        	    // Split at the last slash. "/dir/sub/a.png" gives directory "dir/sub" and file
        	    // "a.png", and "/a.png" gives no directory. A trailing slash gives an empty file
        	    // name, which is rejected below.
        	    int fileNameStart = pathInfo.lastIndexOf('/');
        	    if (fileNameStart != -1) {
        	    	if (fileNameStart != 0) {
        	    	    directory = pathInfo.substring(1, fileNameStart);
        	    	    logger.debug("Directory: " + directory);
        	    	}
        	    	fileName = pathInfo.substring(fileNameStart+1);
        	    	logger.debug("File name: " + fileName);
        	    }
    		}
    	    
    	    // Empty names and any ".." segment end in 404 without touching FileKeeper.
    	    if (database != null && fileName != null &&
    	    		database.length() > 0 && fileName.length() > 0 &&
    	    		!pointsOutsideBase(directory, fileName)) {

        		OutputStream out = null;
				try {
	            	FileKeeper fileKeeper = FileKeeper.getInstance(database);
	            	SmileFile file = fileKeeper.getFile(directory, fileName);
	                
	                if (file != null) {
	                	if (!file.isDirectory()) {
		                    // MIME type lookup order is by full file name, then the servlet
		                    // container, then text/plain.
		                    String mimeType = MimeTypeResolver.resolveByFullName(fileName);
		                    if (mimeType == null) {
		                        ServletConfig config = getServletConfig();
		                        ServletContext application = config.getServletContext();
		                        mimeType = application.getMimeType(fileName);
		                    }
		                    if (mimeType == null) {
		                    	mimeType = DEFAULT_MIME_TYPE;
		                    }
		                    
		                   	// Any type containing "text", including the text/plain default, gets
		                   	// the configured charset when one is set.
		                   	if (mimeType.indexOf("text") != -1) {
	                        	String charset = WorkspaceDefaults.getCharsetWWW();
		                       	if (charset != null && !charset.equals("")) {
		                       		mimeType = mimeType + "; charset="+charset;
		                       	}
		                    }

		                    // No thumbnail found, make one
			                if (!file.exists() && file.getDir().
		            			equals(mf.getDatabaseName()+System.getProperty("file.separator")+"productpicsthumb")) {
			                	// Reached only for a missing file in
			                	// "<database><separator>productpicsthumb", the same path
			                	// FileKeeper.getFile builds for that directory.
			                	ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
			                	String pictureName = null;
			                	
			                	// Try to find correct picture from database
			                	// If default thumbnail, use the default picture, else the product picture
			                	if (ThumbPicture.isDefaultThumbnail(file.getName().trim())) {
			                		pictureName = pSession.loadSettings().getDefaultPictureUpload();
			                	}else if (file.getSuffix().equals("png")) {
			                	    pictureName = pSession.loadProductPictureName(ThumbPicture.getProductIdFromName(file.getName()), 
				            			ThumbPicture.getProductPictureNumberFromName(file.getName()));
			                	}
			                
			                	// If picture exists in db, then make a thumb pic from it..
			                	logger.debug("Create thumbnail");
			                	// Nothing is created when no picture name is stored; the file then
			                	// still does not exist and a 404 follows.
			                	if (pictureName != null && pictureName.trim().length() != 0) {
			                	    ThumbPicture thumb = new ThumbPicture(file.getName(), pSession);
			                	    if (thumb.isSalingInUseAndSizeValid())
			                	        thumb.createThumbnail();
			                	}
			                }
		                    
		                    // Check again whether the file exists now; if not, a 404 is sent below
		                    if (file.exists()) {
		                        // Set before headers and body are written, so an exception while
		                        // streaming does not lead to sendError on a response that may
		                        // already be committed.
		                        startedToWriteResponse = true;
		                        res.setContentType(mimeType);
		                        res.setDateHeader("Last-Modified", file.getLastModified());
		                        res.setContentLength(new Long(file.getSize()).intValue());
		                        
		                        // Stream the file out to the response
		                        out = res.getOutputStream();
		                        file.writeToStream(out);
		                        
		                        // Flush the stream before it is closed
			                    out.flush();
			                    res.flushBuffer();
			                }
	                	} else {
	                		logger.warn("FileDownLoader[" + req.getRequestURL() + "]: "
	                				+"directory requested instead of file.");
	                	}
	                }
				} catch (FileKeeper.InvalidDatabaseException fkide) {
					// Listed before Exception because it is a RuntimeException subclass and would
					// otherwise fall into the generic handler.
					logger.info("FileKeeper was requested for an invalid database '" +  
								fkide.getMessage(), fkide);
				} catch (IOException ioe) {
					// Don't dump annoying client side disconnection errors if possible.
					if (ioe.getClass().getName().indexOf("ClientAbortException") == -1)
						logger.error("FileDownLoader[" + req.getRequestURL() + "]:" + ioe.toString());
		        } catch (Exception e) {
		           	logger.error("FileDownloader[" + req.getRequestURL() + "]:", e);
		        } finally {
			        // The stream exists only once writing started, so it is closed only in that
			        // case.
			        if (out != null) {
			        	out.close();
			        }
		        }
    	    }
    	    
    	    // Every request that did not reach the streaming step ends as 404, including bad
    	    // paths, directories, missing files and failures.
    	    if (!startedToWriteResponse) {
    	    	res.sendError(HttpServletResponse.SC_NOT_FOUND);
    	    }
    	}else{
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
    	}
    }
    
    /**
     * Returns true if the requested directory and file name contain a parent
     * directory reference, which would point outside the database's folder.
     */
    private static boolean pointsOutsideBase(String directory, String fileName) {
        // Backslashes count as separators and the path is wrapped in slashes so ".." at the start
        // or end also matches. "../x" and "a/.." are rejected, "a..b" is not.
        String path = (directory != null ? directory + "/" : "") + fileName;
        return ("/" + path.replace('\\', '/') + "/").indexOf("/../") != -1;
    }

    public static String getFileBaseUrl(DBModel model) {
    	// "filemanager/" is appended directly, so client_url needs its own trailing slash.
    	return Options.get(model, "client_url") + "filemanager/";
    }
}
