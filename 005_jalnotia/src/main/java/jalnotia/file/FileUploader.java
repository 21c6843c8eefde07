/*
 * Renders HTML upload forms with Apache ECS and applies the requests they submit through
 * FileKeeper, for two uses: one managed file (getUploaderTable with update) and a directory
 * browser (getUploaderTableFileMgr with updateFileMgr). Every form field name comes from one
 * prefix in initParameterNames, so the rendering and update methods of one instance agree on
 * names, and instances with different prefixes can share a page. Buttons write an ACTION_ code
 * into a hidden action field and submit the first form. The update methods read that field and
 * dispatch on it. Uploads travel as multipart posts, while mkdir is posted url-encoded and delete
 * can arrive either way.
 */
package jalnotia.file;

import http.utils.multipartrequest.MultipartRequest;
import http.utils.multipartrequest.ServletMultipartRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.sse.DBModel;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.util.LabelProvider;
import jalnotia.workspace.Help;
import jalnotia.workspace.WorkspaceDefaults;

/**
 *<h1>File uploader component class.</h1>
 *  Builds the upload tables and forms
 *  and handles the upload requests.
 */

public class FileUploader{

	private static Logger logger = Logger.getLogger(FileUploader.class);
	private LabelProvider labels;

	/**
	 * Prefixed request parameter names. The form written by one instance is only understood by an
	 * instance built with the same prefix.
	 */
	private String actionParameter;
	private String deleteParameter;
    private String fileParameter;
	private String zipParameter;
    private String mkdirParameter;

	private String uploadButtonName;
	private String zipButtonName;
	private String mkdirButtonName;
	private String deleteButtonName;


	/**
	 * Shared by all instances, so each use is wrapped in synchronized(sizeFormat). The pattern
	 * keeps at most one decimal, e.g. 1536 bytes gives 1.5.
	 */
	private static DecimalFormat sizeFormat = new DecimalFormat("#.#");

	/**
	 * Directory under the FileKeeper root that every single-file operation targets, and the base
	 * that updateFileMgr joins the posted dir onto.
	 */
	private String uploadDirectory;

	/**
	 * Codes that button scripts write into the hidden action field and that the update methods
	 * compare against.
	 */
	public static final String ACTION_CANCEL = "cncl";
	public static final String ACTION_UPLOAD = "pld";
	public static final String ACTION_ZIP_UPLOAD = "zpld";
	public static final String ACTION_DELETE = "dlt";
	public static final String ACTION_MKDIR = "mkd";
	public static final String DEFAULT_PARAMETER_START = "fileupload";
	/**
	 * Platform separator used when joining uploadDirectory with directory names taken from the
	 * request.
	 */
	private static final String fileSeparator = System.getProperty("file.separator");

	public FileUploader(LabelProvider labels, String uploadDirectory){
		this.labels = labels;
		this.uploadDirectory = uploadDirectory;
		// With the default prefix the action field is named fileupload_ctn.
		initParameterNames(DEFAULT_PARAMETER_START);
	}

	public FileUploader(LabelProvider labels, String uploadDirectory, String parameterStart){
		this.labels = labels;
		this.uploadDirectory = uploadDirectory;
		initParameterNames(parameterStart);
	}

	/**
	 * Example: prefix "img" yields img_ctn, img_dlt, img_mkd, img_fl, img_zip and img_pldbtn,
	 * img_zipbtn, img_mkdbtn, img_dltbtn.
	 */
	private void initParameterNames(String parameterStart){

		actionParameter = parameterStart + "_ctn";
		deleteParameter = parameterStart + "_dlt";
		mkdirParameter  = parameterStart + "_mkd";

		fileParameter = parameterStart + "_fl";
		zipParameter  = parameterStart + "_zip";

		uploadButtonName  = parameterStart + "_pldbtn";
		zipButtonName     = parameterStart + "_zipbtn";
        mkdirButtonName   = parameterStart + "_mkdbtn";
		deleteButtonName  = parameterStart + "_dltbtn";
	}

	/**
	*    Method for creating upload form
	*    @param model Conveyed model instance
	*    @param currentFileName Uploaded file name
	*    @param lang Language identification
	*    @return Form instance
	*/
	public Form getUploaderForm(DBModel model, String currentFileName, String lang) throws Exception{
		// POST with multipart encoding is needed so that the file input's content reaches update;
		// the table inside supplies the fields and buttons.
		return new Form()
		.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
		.setMethod("POST")
		.setEncType("multipart/form-data")
		.addElement(getUploaderTable(model, currentFileName, lang));
	}

    /**
	 *    Method for creating upload component
	 *    for upload manager
	 *    @param model Conveyed model instance
	 *    @param lang Language identification
	 *    @param dir current directory, for whitch the upload is made
	 *    @return Table instance
	 */
	public Table getUploaderTableFileMgr(DBModel model, String lang, String dir) throws Exception{

		
		// Stops if the page's preUpload() returns false. Otherwise it sets the action to
		// ACTION_UPLOAD, forces multipart encoding, sets the form field named action to 1,
		// submits, and shows the uploading status text.
		Input uploadButton = new Input("BUTTON", uploadButtonName, labels.getLabel("upload", lang));
		uploadButton.setOnClick(
										"if (!preUpload()) return;" +
										"document.forms[0]." + actionParameter + ".value='" + ACTION_UPLOAD + "';" +
										"document.forms[0].encoding='multipart/form-data';" +
										"document.forms[0].action.value='1';" +
										"document.forms[0].submit();" +
										"statusIndicator_setStatus('" + labels.getLabel("status_uploading", lang) + "')"
									);
		
		// Same sequence as the upload button, but gated by preZipUpload() and sending
		// ACTION_ZIP_UPLOAD, which updateFileMgr passes to uploadZip.
		Input zipButton = new Input("BUTTON", zipButtonName, labels.getLabel("upload", lang));
		zipButton.setOnClick(
										"if (!preZipUpload()) return;" +
										"document.forms[0]." + actionParameter + ".value='" + ACTION_ZIP_UPLOAD + "';" +
										"document.forms[0].encoding='multipart/form-data';" +
										"document.forms[0].action.value='1';" +
										"document.forms[0].submit();" +
										"statusIndicator_setStatus('" + labels.getLabel("status_uploading", lang) + "')"
									);
		
		// Switches the form to url-encoded before submitting, so the request carries no file parts
		// and is handled by updateFileMgr(HttpServletRequest). The typed name is first checked by
		// the page's preMkdir.
		Input mkDirButton = new Input("BUTTON", mkdirButtonName, labels.getLabel("create_directory_button", lang));
		mkDirButton.setOnClick(
										"if (!preMkdir(document.forms[0]." + mkdirParameter + ".value))" +
										"return;" +
										"document.forms[0]." + actionParameter + ".value='" + ACTION_MKDIR + "';" +
										"document.forms[0].encoding='application/x-www-form-urlencoded';" +
										"document.forms[0].action.value='1';" +
										"document.forms[0].submit()"
								        );
		

		// help
		Help help = null;
		// Any failure to look up the help entry is ignored; with help left null the header row
		// simply has no manual link.
		try{
			help = Help.getHelp("file_manager_encoding", lang);
		}catch(Exception ignoreThis){}
		

		// The hidden fields delparam and dir use fixed, unprefixed names, because updateFileMgr
		// reads them by those literal names. dir carries the current subdirectory back with every
		// submit.
		Table table = new Table()
						.addElement(
								new TR().addElement(
										new TD()
										.setColSpan(2)
										.addElement(new B(labels.getLabel("upload_file", lang)))
										.addElement(help == null ? "" : "  " + new A(ShopEngine.AdminRoot + "Manual?id=" + URLEncoder.encode(help.getTarget(), WorkspaceDefaults.getCharsetWWW())).setTarget("help")
													.addElement(new Font().setColor("#1B6FC0").addElement(labels.getLabel("charset_notice", lang)))
										)
								)
						)
						.addElement(
								new TR().addElement(
										new TD().addElement(
												new Input("FILE", this.fileParameter, "")
												.setClass("multi {STRING: {remove:'" + labels.getLabel("remove", lang) + "'}}")
										)
								)
								.addElement(
										new TD().setVAlign("top")
										.addElement(uploadButton)
								)
						)

						.addElement(
								new TR().addElement(
										new TD().setColSpan(2)
										.addElement(new B(labels.getLabel("upload_zip", lang)))
								)
						)

						.addElement(
								new TR().addElement(
										new TD().addElement(
												new Input("FILE", this.zipParameter, "")
										)
								)
								.addElement(new TD().addElement(zipButton))
						)
						.addElement(
								new TR().addElement(
										new TD().setColSpan(2)
										.addElement(new B(labels.getLabel("create_directory", lang)))
								)
							).addElement(
								new TR().addElement(
										new TD().addElement(
												new Input("TEXT", this.mkdirParameter, "")
										)
								)
								.addElement(new TD().addElement(mkDirButton))
						)

						.addElement(
								new Input("HIDDEN", this.actionParameter, "")
						)
						.addElement(
								new Input("HIDDEN", "delparam", "")
						).addElement(
								new Input("HIDDEN", "dir", dir)
						)
						;

		return table;
	}

	/**
	 *    Method for creating upload component
	 *    @param model Conveyed model instance
	 *    @param currentFileName Uploaded file name
	 *    @param lang Language identification
	 *    @return Table instance
	 */
	public Table getUploaderTable(DBModel model, String currentFileName, String lang) throws Exception{

		// Unlike the file manager button, this one has no client-side pre-check before submitting.
		Input uploadButton = new Input("BUTTON", this.uploadButtonName, labels.getLabel("upload", lang));
		uploadButton.setOnClick(
								"document.forms[0]." + this.actionParameter + ".value='" + ACTION_UPLOAD + "';" +
								"document.forms[0].encoding='multipart/form-data';" +
								"document.forms[0].action.value='1';" +
								"document.forms[0].submit();" +
								"statusIndicator_setStatus('" + labels.getLabel("status_uploading", lang) + "');"
								);

		// The hidden action field defaults to ACTION_CANCEL, so a submit from any other control
		// makes update find that code and return null without touching files.
		Table table = new Table()
						.addElement(
								new TR().addElement(
										new TD().setColSpan(2).addElement(
												new Input("FILE", this.fileParameter, "")
										)
								).addElement(
										new TD().addElement(
												uploadButton
										)
								)
						).addElement(
								new Input("HIDDEN", this.actionParameter, ACTION_CANCEL)
						).addElement(
								new Input("HIDDEN", this.deleteParameter, "")
						)
						;


		// A preview, size and delete row is added only when a current name is given and FileKeeper
		// finds that file in uploadDirectory.
		if(currentFileName != null && currentFileName.length() > 0){

			FileKeeper fileKeeper = FileKeeper.getInstance(model.getDatabaseName());

			SmileFile file = fileKeeper.getFile(uploadDirectory, currentFileName);

			if(file != null){

				Input deleteButton = new Input("BUTTON", this.deleteButtonName, labels.getLabel("delete_button", lang));
				// The file name is escaped before it goes into the quoted script string, so quotes
				// or other characters in it cannot end the literal early.
				deleteButton.setOnClick(
										"document.forms[0]." + this.actionParameter + ".value='" + ACTION_DELETE + "';" +
										"document.forms[0]." + this.deleteParameter + ".value='" + escapeJavaScript(currentFileName) + "';" +
										"document.forms[0].action.value='1';" +
										"document.forms[0].submit();"
										);

				TD fileNameCell = new TD();
				// Example: base URL plus "logos/" plus "a.png". When uploadDirectory is empty the
				// directory segment is left out.
				String href = FileDownloader.getFileBaseUrl(model);

				if(uploadDirectory != null && uploadDirectory.length() > 0){
					href +=  uploadDirectory + "/";
				}
				href += currentFileName;
				// preview file url
				fileNameCell.addElement(
					new A(href, labels.getLabel("preview", lang))
						.setTarget("_blank")
				);

				long size = file.getSize();
				String sizeString;
				// Below 1024 bytes the size is shown in bytes, e.g. 800 gives 800B. From 1024 up
				// it is divided by 1024, e.g. 2048 gives 2KB.
				synchronized(sizeFormat){
				if(size >= 1024){
					sizeString = sizeFormat.format(size / 1024D) + "KB";
				}else{
					sizeString = sizeFormat.format(size) + "B";
				}
				}

				table.addElement(
					new TR().addElement(

						fileNameCell

					).addElement(
						new TD().addElement(
							labels.getLabel("size", lang) + ": " + sizeString
						)
					).addElement(
						new TD().addElement(
							deleteButton
						)
					)
				);

			}
		}

		return table;
	}

	/**
	*    Method for checking request for file upload
	*    and handling action requests accordingly.
	*    @param req Servlet request received from web form
	*    @param model Conveyed model instance
	*    @param currentFileName Uploaded file name
	*    @return New file name
	*/
	public String update(HttpServletRequest req, DBModel model, String currentFileName) throws Exception{

		// No forced name, so an upload keeps the name the browser sent.
		return update(req, model, currentFileName, null);
	}

	/**
	*    Method for checking request for file upload
	*    and handling action requests accordingly.
	*    @param req Servlet request received from web form
	*    @param model Conveyed model instance
	*    @param currentFileName Uploaded file name
	*    @param forcedFileName Forced file name
	*    @return New file name
	*/
	public String update(HttpServletRequest req, DBModel model, String currentFileName, String forcedFileName) throws Exception{

		// Returns the new file name after a successful upload, an empty string after a delete
		// request, and null when nothing applied.
		logger.debug("UPDATE: current: " + currentFileName + ", forced: " + forcedFileName);

		String contentType = req.getContentType();
		// The multipart body is parsed into a temporary directory, which the finally block removes
		// even when the upload throws.
		if(contentType != null && contentType.startsWith("multipart/form-data")){

			try{
				ServletMultipartRequest multi = MultiPartRequestFactory.create(req);
				return update(multi, model, currentFileName, forcedFileName);
			}finally{
				MultiPartRequestFactory.delTmpDir(req);
			}
		}else{
			// Without a multipart body only a delete can be applied, since no file content is
			// present.
			String action = req.getParameter(actionParameter);
			if(action != null){
				if(action.equals(ACTION_DELETE)){

					FileKeeper fileKeeper = FileKeeper.getInstance(model.getDatabaseName());

					String poorFile = req.getParameter(this.deleteParameter);
					// Deletes only a file whose name matches currentFileName, so the posted value
					// can remove nothing but the file the caller holds. An empty string is
					// returned even when no match occurred.
					if(poorFile != null && poorFile.length() > 0 && poorFile.equals(currentFileName)){
						fileKeeper.delete(uploadDirectory, poorFile);
					}
					return "";
				}
			}
		}

		return null;
	}

	/**
	*    Method for checking request for file upload
	*    and handling action requests accordingly.
	*    @param multi Multipart request received from web form
	*    @param model Conveyed model instance
	*    @param currentFileName Uploaded file name
	*    @return New file name
	*/

	public String update(MultipartRequest multi, DBModel model, String currentFileName) throws Exception{

		return update(multi, model, currentFileName, null);

	}

	/**
	*    Method for checking request for file upload
	*    and handling action request accordingly.
	*    @param multi Multipart request received from web form
	*    @param model Conveyed model instance
	*    @param currentFileName Uploaded file name
	*    @param forcedFileName Forced file name
	*    @return New file name
	*/

	public String update(MultipartRequest multi, DBModel model, String currentFileName, String forcedFileName) throws Exception{

		// The action is read with getURLParameter, which takes it from the parsed multipart
		// request.
		String action = multi.getURLParameter(actionParameter);
		if(action != null){

			FileKeeper fileKeeper = null;
			// A FileKeeper is needed for every code except cancel. With cancel no branch below
			// runs, so null is returned.
			if(!action.equals(ACTION_CANCEL)){
				fileKeeper = FileKeeper.getInstance(model.getDatabaseName());
			}

			if(action.equals(ACTION_UPLOAD)){
				// A null or empty base name means no file was chosen. The code then skips to the
				// delete check and, for an upload, returns null.
				String actualFileName = multi.getBaseFilename(this.fileParameter);

				if(actualFileName != null && actualFileName.length() > 0){

					// make sure the upload directory exists
					if(!fileKeeper.exists(uploadDirectory)){
						// If the directory is missing and cannot be created, the upload is aborted
						// with an exception instead of failing in uploadFile.
						if(!fileKeeper.mkdir(uploadDirectory)){
							throw new Exception("Can't create upload directory");
						}
					}

					String fileName = null;

					// forced filename has precedence to actual (uploaded)
					if(forcedFileName != null){

						// The forced name takes the extension from the last dot of the uploaded
						// name, e.g. forced "logo" and "Photo.v2.JPG" give "logo.JPG". With no dot
						// the result is just "logo".
						fileName = forcedFileName;

						// get the file extension
						int dotIndex = actualFileName.lastIndexOf('.');
						if(dotIndex != -1){
							fileName += actualFileName.substring(dotIndex);
						}

					}else{
						fileName = actualFileName;
					}

					// The old file is deleted only after the new one was stored, and only when the
					// names differ. When uploadFile returns false, the method returns null and the
					// old file stays.
					if(	fileKeeper.uploadFile(multi, fileParameter, uploadDirectory, fileName)){
						if(currentFileName != null && !fileName.equals(currentFileName)){
							fileKeeper.delete(uploadDirectory, currentFileName);
						}
						return fileName;
					}
				}
			}

			if(action.equals(ACTION_DELETE)){
				String poorFile = multi.getURLParameter(this.deleteParameter);
				if(poorFile != null && poorFile.length() > 0 && poorFile.equals(currentFileName)){
					fileKeeper.delete(uploadDirectory, poorFile);
				}
				return "";
			}

		}

		return null;
	}

	/**
	*    Method for checking request for file upload
	*    and handling action requests accordingly.
	*    @param multi Multipart request received from web form
	*    @param database Target database
	*/

	public void updateFileMgr(MultipartRequest multi, String database) throws Exception {

	    // The base directory is created before the action is examined, so it exists even for
	    // requests that carry no action.
	    FileKeeper fileKeeper = FileKeeper.getInstance(database);
	    // make sure the upload directory exists
	    if(!fileKeeper.exists(uploadDirectory)){
	        if(!fileKeeper.mkdir(uploadDirectory)){
                throw new Exception("Can't create upload directory");
            }
        }
        String dir = null;
	    String act = null;
	    dir = multi.getURLParameter("dir");
	    act = multi.getURLParameter(actionParameter);

	    if(act != null && dir != null ){

	        // The posted dir must be accepted by isValidDir relative to uploadDirectory; otherwise
	        // the request is dropped silently.
	        if(!fileKeeper.isValidDir(uploadDirectory, uploadDirectory + fileSeparator + dir)){
	            return;
	        }

	        // Example: base "files" with dir "img" gives "files/img" (platform separator). An
	        // empty dir targets the base itself.
	        String upDir = uploadDirectory + (dir.length() == 0 ? "" : fileSeparator + dir);

	        // Only the two upload codes are handled here; mkdir and delete come through the
	        // url-encoded overload.
	        if(act.equals(ACTION_UPLOAD)){
	            fileKeeper.uploadFiles(multi, upDir);
            }else if(act.equals(ACTION_ZIP_UPLOAD)){
	           fileKeeper.uploadZip(multi, upDir);
            }
	    }
    }

	/**
	*    Method for checking request for file upload
	*    and handling action requests accordingly.
	*    @param req Servlet request received from web form
	*    @param database Target database
	*/
    public void updateFileMgr(HttpServletRequest req, String database) throws IOException {

	    FileKeeper fileKeeper = FileKeeper.getInstance(database);

	    String dir = req.getParameter("dir");
	    String act = req.getParameter(actionParameter);

	    // Unlike the multipart overload, this one does not create the base directory. Nothing runs
	    // unless the action, the dir and its validity check all pass.
	    if(act != null && dir != null && fileKeeper.isValidDir(uploadDirectory, uploadDirectory + fileSeparator + dir)){

	        if(act.equals(ACTION_MKDIR)){

	            String dirToBeCreated = req.getParameter(mkdirParameter);
	            // The name is trimmed before checking and creating, e.g. "  new " creates "new"
	            // inside the current directory.
	            if(dirToBeCreated != null && checkDirName(dirToBeCreated.trim())){
	                fileKeeper.mkdir(uploadDirectory + fileSeparator + dir + fileSeparator + dirToBeCreated.trim());
                }
            }else if(act.equals(ACTION_DELETE)){

	            String file = req.getParameter("delparam");
	            // delparam must be a single plain name, so it cannot point outside the current
	            // directory.
	            if(!isPlainName(file)){ return; }
	            SmileFile smileFile = fileKeeper.getFile( uploadDirectory + fileSeparator + dir, file);
                if(!smileFile.exists()){ return; }

	            // Directories are removed with their contents; anything else gets a plain delete.
	            if(smileFile.isDirectory()){
	                smileFile.deleteAsDir(true);
                }else{
	                smileFile.delete();
                }
            }

        }
    }

	/**
	 * Rejects null, empty, "." and "..", and any name containing '/' or the platform separator.
	 * "a.txt" passes, "x/../y" does not.
	 */
	private static boolean isPlainName(String name){
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf(fileSeparator) < 0;
	}

	private static String escapeJavaScript(String value){
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '_' || c == '-' || c == ' '){
				sb.append(c);
			}else{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public static Boolean checkDirName(String dirName){
	   // Accepts one or more ASCII characters, excluding both quote marks, slash and backslash,
	   // and rejects "." and "..". "new dir" passes, while "a/b", "ä" and "" fail. A null argument
	   // throws, which is why the caller checks for null first.
	   if(dirName.matches("[\\p{ASCII}&&[^\"'\\/\\\\]]+") && !dirName.equals("..") && !dirName.equals(".")){
           return true;
       }else{
           return false;
       }
    }

	public String getActionParameter(){
		return actionParameter;
	}
}
