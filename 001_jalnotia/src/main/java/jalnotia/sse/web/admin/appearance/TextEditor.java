/*
 * Lets an admin view and overwrite a text file under the html area of a database's file store,
 * using a GET/POST pair. doGet turns the dir and file parameters into a path below html. It reads
 * the file only if it exists, is a regular file, is no larger than MAX_FILE_SIZE, counts as
 * editable and lies in a valid directory, and then records that path in the session before
 * rendering the text into a form. doPost writes the submitted data only while that same path is
 * still in the session, clears it after writing, and redirects back to the GET page with any
 * error. A file can therefore be saved only after a successful GET has opened it.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;
import org.apache.log4j.Logger;

import jalnotia.file.FileKeeper;
import jalnotia.file.SmileFile;
import jalnotia.sse.Adminhouse;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Servlet for editing text files in the html file area.
 */
public class TextEditor extends Adminhouse
{
	/**
	 * Used only by doPost, to log write failures and the redirect query it builds.
	 */
	private static Logger logger = 
		Logger.getLogger(TextEditor.class);
	
	/**
	 * The value is appended to html with the platform file separator; a missing or whitespace-only
	 * value means the html directory itself.
	 */
	private static final String DIR_PARAMETER = "dir"; // Relative path. Default: html
	private static final String FILE_PARAMETER = "file";
	private static final String DATA_PARAMETER = "data";
	/**
	 * Carries the localized error text from the POST redirect back to GET, which escapes it with
	 * htmlentities before putting it in the page.
	 */
	private static final String ERROR_PARAMETER = "error";
	
	/**
	 * Session key for the dir-plus-file path set by a successful GET read; doPost compares it with
	 * the path it builds itself and removes it once the write returns.
	 */
	private static final String SESSION_PARAMETER = "TextEditorFilePath";
	
	/**
	 * Set in init from the JVM property; it joins html, dir and file name both for FileKeeper
	 * paths and for the session key, so GET and POST must build the key identically.
	 */
	private String fileSeparator;

	// Maximum file size. Editing applies only for smaller files.
	private static final long MAX_FILE_SIZE = 75 * 1024;
	private static final String DEFAULT_MIME_TYPE = "text/plain";
	
	public void init(ServletConfig config) throws ServletException
	{
		// The base init runs before the separator is cached for both handlers.
		super.init(config);
		fileSeparator = System.getProperty("file.separator");
	}

	/**
	 * Main page GET handler.
	 * 
	 * @param req
	 * @param res
	 * @throws ServletException
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException
	{
		// Builds the editor page: resolves the path, loads the file or picks one error label, then
		// renders the form with the text, the form token and the hidden dir and file fields.
		try
		{
			// Get session parameters
			HttpSession session = getSession(req, res, null, "appearance");
			// The session's database selects the FileKeeper instance; lang selects label
			// translations.
			String database = (String)session.getAttribute("sse.admin.database");
			String lang = (String) session.getAttribute("sse.admin.lang");

			// Init variables
			String fileContent = "";
			String dirParam = req.getParameter(DIR_PARAMETER);
			String dir = null;
			// A missing file parameter becomes the empty string, so getFile and the hidden field
			// below always receive a non-null name.
			String fileName =
				(req.getParameter(FILE_PARAMETER) == null) ? "" : req.getParameter(FILE_PARAMETER);
			String errorMsg = req.getParameter(ERROR_PARAMETER);
			if (errorMsg != null)
			{
				// The error text comes from the redirect URL and is echoed into the page, so it is
				// escaped first.
				errorMsg = Utils.htmlentities(errorMsg);
			}

			// Try to read contents from the given file, if it's a file.
			FileKeeper fileKeeper = FileKeeper.getInstance(database);

			// Example: dir=css gives html + separator + css, such as html/css on Unix; a null,
			// empty or blank dir maps to plain html.
			if (dirParam != null && !dirParam.trim().equals(""))
			{
				dir = "html" + fileSeparator + dirParam;
			}
			else
			{
				// Normalizes null to empty so the hidden dir field is written with a value.
				dirParam = (dirParam == null) ? "" : dirParam;
				dir = "html";
			}

			SmileFile file = fileKeeper.getFile(dir, fileName);
			// All four conditions must hold to load the text. Otherwise the branches below report
			// the first failing one in the same order: size, then editability, then directory.
			if (file.exists() && !file.isDirectory()
				&& (file.getSize() <= MAX_FILE_SIZE)
				&& file.isEditable(getServletContext())
				&& fileKeeper.isValidDir("html", dir))
			{
				try
				{
					// The content is escaped so it can sit inside the textarea. The path is stored
					// only after the read succeeds, and that stored path is what later allows
					// doPost to write.
					fileContent = Utils.htmlentities(Utils.readerToString(file.getReader()));
					// Set filepath to session, so we know which file will be modified in the POST.
					session.setAttribute(SESSION_PARAMETER,
					                     dir + fileSeparator + fileName);
				}
				catch (Exception e)
				{
					// A read failure sets no session path in this request and leaves the textarea
					// empty.
					errorMsg = getLabel("error_file_read", lang);
				}
			}
			else if (file.exists() && !file.isDirectory())
			{
				if (file.getSize() > MAX_FILE_SIZE)
				{
					errorMsg = getLabel("error_big_file", lang);
				}
				else if (!file.isEditable(getServletContext()))
				{
					errorMsg = getLabel("error_not_text", lang);
				}
				else if (!fileKeeper.isValidDir("html", dir))
				{
					errorMsg = getLabel("error_invalid_dir", lang);
				}
			}
			else
			{
				// A missing file, an empty name and a directory all end here.
				errorMsg = getLabel("error_no_file", lang);
			}

			// Format error message, add stuff
			ElementContainer errorContainer = new ElementContainer();
			// An empty error string is treated as no error.
			if (errorMsg != null && errorMsg.length() > 0)
			{
				errorContainer.addElement(new B(getLabel("error", lang)
				    + ": '" + errorMsg + "'"));
			}

			Element content =
			    new ElementContainer()
				.addElement(errorContainer)
				.addElement(new BR())
				.addElement(
				            new Table().setWidth("100%").setBorder(0)
				                .setCellSpacing(0).setCellPadding(0)
				                .addElement(
				                            getEditorContents(fileContent,
				                                lang)));

			Html html = new Html();
			Body body = getBody();
			
			html.addElement(getHead().addElement(getTinyMCEScript(true)));
			// The form posts back to this servlet with the form token checked in doPost, plus dir
			// and file as hidden fields so that doPost rebuilds the same path.
			html.addElement(body.addElement(new Form("TextEditor", "POST",
			    "application/x-www-form-urlencoded") 
                .setName("TextEditor")
			    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
			    .addElement(FormToken.getTokenParameterHtml(req))
			    .addElement(getCardTable(session, 4, 1, content,"visual"))
			    .addElement(new Input("HIDDEN", DIR_PARAMETER, dirParam))
			    .addElement(new Input("HIDDEN", FILE_PARAMETER, fileName))));

			// The doctype, the page and the timestamp() output are written in that order, and then
			// the writer is closed.
			Doctype doctype = new Doctype.Html40Transitional();
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			out.println(doctype.toString());
			out.println(html.toString());
			out.println(timestamp());
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	 * Save POST-handler. Button was pressed.
	 * 
	 * @param req
	 * @param res
	 * @throws ServletException
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException
	{
		// Saves the submitted text only if every check passes, and in all cases answers with a
		// redirect to doGet, so a refresh repeats the GET rather than the save.
		try
		{
			// Get session parameters
			HttpSession session = getSession(req, res, "visual", "appearance");
			// Runs FormToken.controlForm, the counterpart of the token field doGet renders, before
			// any file work.
			FormToken.controlForm(req, res);

			String database = (String) session.getAttribute("sse.admin.database");
			String lang = (String) session.getAttribute("sse.admin.lang");

			// Init variables
			String fileContent = req.getParameter(DATA_PARAMETER);
			String dir = null;
			String dirParam = req.getParameter(DIR_PARAMETER);
			String fileName = req.getParameter(FILE_PARAMETER);
			String errorMsg = null;
			String sessionCheck = (String) session.getAttribute(SESSION_PARAMETER);
            
			// A missing session path becomes empty, which never equals a built path because every
			// built path starts with html.
			sessionCheck = (sessionCheck == null) ? "" : sessionCheck;
            
			// Resolve the target directory in the html file area.
			FileKeeper fileKeeper = FileKeeper.getInstance(database);

			// Same directory rule as doGet, so the session key matches only the file that GET
			// opened.
			if (dirParam != null && !dirParam.trim().equals(""))
			{
				dir = "html" + fileSeparator + dirParam;
			}
			else
			{
				dir = "html";
			}

			// Write content to file
			SmileFile file = fileKeeper.getFile(dir, fileName);
			// The size limit here applies to the submitted text's byte length in the platform
			// default charset, not to the file's current size. The session comparison ties the
			// write to the last successful GET.
			if (file.exists()
				// Must be a file.
				&& !file.isDirectory()
				// Must have contents.
				&& fileContent != null
				// Must not be too big
				&& fileContent.getBytes().length <= MAX_FILE_SIZE
				// Must be allowed
				&& fileKeeper.isValidDir("html", dir)
                // Must be requested through GET.
				&& sessionCheck.equals(dir + fileSeparator + fileName)
			)
			{
				try
				{
					BufferedWriter out = null;
					try
					{
						out = new BufferedWriter(file.getWriter());
						out.write(fileContent);
						// The key is removed only after write returns, so a failed write leaves it
						// in place and the user can retry the save.
						session.removeAttribute(SESSION_PARAMETER); // Clear the stored file path.
					}
					finally
					{
						out.close();
					}
				}
				catch (Exception e)
				{
					logger.error("Error writing to file.", e);
					// The exception is only logged; the user sees the localized write error after
					// the redirect.
					errorMsg = getLabel("error_file_write", lang);
				}
			}
			else
			{
				// The filename mismatch is recorded first, but later checks in this branch
				// overwrite errorMsg. A size, directory, null-content or missing-file error
				// therefore replaces it, and the mismatch is shown only when none of those apply.
				if (!sessionCheck.equals(dir + fileSeparator + fileName))
				{
					errorMsg = getLabel("error_wrong_filename", lang);
				}
				if (file.exists() && !file.isDirectory())
				{
					// This checks the file's size on disk before the submitted text's length is
					// checked.
					if (file.getSize() > MAX_FILE_SIZE)
					{
						errorMsg = getLabel("error_big_file", lang);
					}
					else if (!fileKeeper.isValidDir("html",
					                                dir))
					{
						errorMsg = getLabel("error_invalid_dir", lang);
					}
					else if (fileContent == null)
					{
						errorMsg = getLabel("error_file_write", lang);
					}
					else if (fileContent.getBytes().length > MAX_FILE_SIZE)
					{
						errorMsg = getLabel("error_big_file", lang);
					}
				}
				else
				{
					errorMsg = getLabel("error_no_file", lang);
				}
			}

			// Redirect back to GET
			String urlParams = "?";
			// Example: dir=css, file=a.txt and no error give ?dir=css&file=a.txt; without a dir
			// the query starts with ?&file=a.txt.
			if (dirParam != null && dirParam.trim().length() > 0)
			{
				urlParams += DIR_PARAMETER + "="
				    + URLEncoder.encode(dirParam, "UTF-8");
			}
			if (fileName != null)
			{
				urlParams += "&" + FILE_PARAMETER + "="
				    + URLEncoder.encode(fileName, "UTF-8");
			}
			if (errorMsg != null)
			{
				urlParams += "&" + ERROR_PARAMETER + "="
				    + URLEncoder.encode(errorMsg, "UTF-8");
			}
			logger.debug("TextEditor" + urlParams);
			// AdminRoot comes from Adminhouse; the target is this servlet's GET handler.
			res.sendRedirect(AdminRoot + "TextEditor" + urlParams);
		}
		catch (Exception e)
		{
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	 * Constructs html table with HTMLEditor.
	 * 
	 * @param input Data to edit.
	 * @param lang Selected language.
	 * @return the table html element
	 */
	private Element getEditorContents(String input, String lang)
	{
		// Returns two rows for the caller's Table. The first holds a 70x30 full-width textarea
		// with the already-escaped input. The second is right-aligned and holds the submit button
		// and a close button that runs window.close() in the browser.
		Input saveButton = new Input("SUBMIT", "save", getLabel(
		    "save_button", lang));
		Input closeButton = new Input("BUTTON", "close", getLabel("close", lang));
		closeButton.setOnClick("window.close();");

		TextArea editField = new TextArea();
		// The name must match DATA_PARAMETER, which doPost reads as the new file contents.
		editField.setName(DATA_PARAMETER);
		editField.setID(DATA_PARAMETER);
		editField.setClass("wysiwygEditor");
		Element content =
			    new ElementContainer().addElement(
			                                      new TR().addElement(
			                                                          new TD().addElement(
			                                                                              editField.addElement(
			                                                                                                   		input)
			                                                                                  .setCols(70)
			                                                                                  .setRows(30)
			                                                                                  .setStyle(
			                                                                                            "width: 100%;")))).addElement(
			                                                                                                                          new TR().addElement(
			                                                                                                                                              new TD().setAlign(
			                                                                                                                                                                "right")
			                                                                                                                                  .addElement(
			                                                                                                                                              saveButton)
			                                                                                                                                  .addElement(
			                                                                                                                                              closeButton)));
		return content;
	}
}
