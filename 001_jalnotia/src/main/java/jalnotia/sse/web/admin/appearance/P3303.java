/*
 * Serves an admin page that lists the files under the database's html area, one directory at a
 * time, and applies changes to that area. A GET checks the requested subdirectory and sorts the
 * FileKeeper listing. It renders the listing as a table with sort links and emits a JavaScript
 * files array in the same order, so browser-side checks can confirm overwrites and deletions. A
 * POST, multipart or URL-encoded, passes the form token check and hands the request to the
 * FileUploader created in init. It then redirects to the GET view of the same directory, adding a
 * localized error message when a known failure occurred.
 */
package jalnotia.sse.web.admin.appearance;

import http.utils.multipartrequest.MaxReadBytesException;
import http.utils.multipartrequest.MultipartRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.ZipException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.file.FileKeeper;
import jalnotia.file.FileUploader;
import jalnotia.file.SmileFile;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.HttpServletRequestProxy;
import jalnotia.util.ReverseComparator;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * A simple file manager for the design editor.
 */
public class P3303 extends Adminhouse {

    private static Logger logger = Logger.getLogger(P3303.class);
    public static final String DIR_PARAMETER = "dir";
    public static final String FILE_PARAMETER = "file";
    public static final String ERROR_PARAMETER = "error";
    /**
     * Name of the form field the delete button fills with the escaped file name before it submits
     * the form.
     */
    public static final String DELETE_PARAMETER = "delparam";
    public static final String SORT_PARAMETER = "sort";
    /**
     * Shared by all requests; toDate formats with a clone of it because SimpleDateFormat keeps
     * mutable state and is not thread-safe.
     */
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy H:mm");
    /**
     * Request parameter for the order the listing is shown in; the header links carry the opposite
     * value, so each click on a column toggles the order.
     */
    private static final String SORT_DIRECTION = "sort_direction";
    /**
     * Created once in init and used by both verbs: GET takes the upload table and the action
     * parameter name from it, and POST hands it the request to apply.
     */
    private FileUploader fileUploader;
    /**
     * Platform separator, used only when building file-system paths; dir values in requests and
     * links always keep '/' separators.
     */
    private String fileSeparator = null;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Passes "html", the same root that the listing and isValidDir use.
        fileUploader = new FileUploader(this, "html", "pldr");
        fileSeparator = System.getProperty("file.separator"); // "/" or "\"
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // check if user has logged in or not
        HttpSession session = getSession(req, res, "visual", "appearance");
        // Session attributes select the database whose files are managed and the label language;
        // both are passed on to every helper below.
        String database = (String) session.getAttribute("sse.admin.database");
        String lang = (String) session.getAttribute("sse.admin.lang");
        ElementContainer errorMessages = new ElementContainer();
        if (req.getParameter(ERROR_PARAMETER) != null) {
            // The message is HTML-escaped before it is placed in the page.
            errorMessages.addElement("" + getLabel("error", lang) + ": '" + Utils.htmlentities(req.getParameter(ERROR_PARAMETER)) + "'");
        }
        // direction is the value written into the header sort links, and direct is the order
        // actually applied; both start as ascending.
        String direction = "asc";
        String direct = direction;
        String dir = "";
        try {
            FileKeeper fileKeeper = FileKeeper.getInstance(database);
            Html html = new Html();

            if (req.getParameter(DIR_PARAMETER) != null) {
                // when a subdirectory is viewed; if the directory is illegal,
                // fall back to the root directory.
                dir = req.getParameter(DIR_PARAMETER);
                // An invalid or missing path silently shows the root listing instead of an error.
                if (!isValidDir(dir, database)) {
                    dir = "";
                }
            }

            // sort the list
            if (req.getParameter(SORT_DIRECTION) != null) {
                // Example: sort_direction=desc sorts descending now and writes asc into the header
                // links. Any other value is passed on unchanged, which sortItems treats as
                // ascending, and writes desc into the links.
                direction = req.getParameter(SORT_DIRECTION);
                direct = direction;
                if (direction.equals("desc")) {
                    direction = "asc";
                } else {
                    direction = "desc";
                }
            }

            // Appended to every sort link so sorting stays in the current subdirectory; the value
            // is URL-encoded because it may hold spaces or '/'.
            String linkDirParam = "";
            if (dir.length() > 0) {
                linkDirParam = "&" + DIR_PARAMETER + "=" + URLEncoder.encode(dir, "UTF-8");
            }

            // create the filestable
            TableTool ttool = new TableTool();
            ttool.setZebra(true);
            // Seven columns in all: icon and name share the Name header, then size, type and date,
            // and delete and edit share Actions. getRowForFile emits exactly seven cells to match.
            Table filesTable = ttool.getInnerTable().setCellPadding(5).addElement(
                    ttool.getHeaderRow()
                    .addElement(new TH().setColSpan(7)
                    .addElement("" + getLabel("files", lang) + " : /" + Utils.htmlentities(dir))))
                    .addElement(ttool.getSecondHeaderRow()
                    .addElement(new TH().setColSpan(2).addElement(
                    new A().setHref("P3303?" +
                    SORT_PARAMETER + "=" + URLEncoder.encode("name", "UTF-8") + "&" +
                    SORT_DIRECTION + "=" + direction + linkDirParam).addElement("" + getLabel("name", lang))
                    ))
                    .addElement(new TH().addElement(
                    new A().setHref("P3303?" +
                    SORT_PARAMETER + "=" + URLEncoder.encode("size", "UTF-8") + "&" +
                    SORT_DIRECTION + "=" + direction + linkDirParam).addElement("" + getLabel("size", lang))
                    ))
                    .addElement(new TH().addElement(
                    new A().setHref("P3303?" +
                    SORT_PARAMETER + "=" + URLEncoder.encode("type", "UTF-8") + "&" +
                    SORT_DIRECTION + "=" + direction + linkDirParam).addElement("" + getLabel("type", lang))
                    ))
                    .addElement(new TH().addElement(
                    new A().setHref("P3303?" +
                    SORT_PARAMETER + "=" + URLEncoder.encode("upload_date", "UTF-8") + "&" +
                    SORT_DIRECTION + "=" + direction + linkDirParam).addElement("" + getLabel("upload_date", lang))
                    ))
                    .addElement(new TH().setColSpan(2).addElement("" + getLabel("actions", lang)))
                    );

            // The request path uses '/', but it is joined to the html root with the platform
            // separator. A null result leaves the headers with no rows and an empty JavaScript
            // array.
            SmileFile[] files = fileKeeper.getFileList("html" + (dir.length() == 0 ? "" : fileSeparator + dir));
            String fileObjs = "";
            if (files != null) {
                // A sort column without a direction sorts ascending because direct defaults to
                // asc. Without a sort column the explorer-like order is used and any direction is
                // ignored.
                if (req.getParameter(SORT_PARAMETER) != null) {
                    files = sortItems(files, req.getParameter(SORT_PARAMETER), direct);
                } else {
                    // default sorting
                    files = sortItems(files, "explorerlike", "asc");
                }

                // Example: dir "a/b" links up to ?dir=a, while dir "a" has no '/' and links to the
                // bare page, which is the root.
                if (dir.length() != 0) {
                    String parentDirParam = "";
                    if (dir.indexOf('/') != -1) {
                        parentDirParam = "?" + DIR_PARAMETER + "=" + URLEncoder.encode(dir.substring(0, dir.lastIndexOf('/')), "UTF-8");
                    }
                    // add an "one level above"-row
                    filesTable.addElement(ttool.getRow()
                            .addElement(new TD().addElement(
                            new A().setHref("P3303" + parentDirParam).addElement(new IMG(HtmlRoot + "pics/filemgr_prev_folder.gif", "", 0))))
                            .addElement(new TD())
                            .addElement(new TD())
                            .addElement(new TD()));

                }

                // list all files to the <TABLE> and set up javascript Array
                for (int i = 0; i < files.length; i++) {
                    SmileFile file = files[i];
                    // the fileName has to be parsed due to the javascript string limitations
                    String fileName = Utils.escapeJavaScriptString(file.getName());
                    // Entries follow the sorted order, so index i matches the i-th table row.
                    // preMkdir, checkOverwrite and confirmDelete look files up by name in this
                    // array, and the directory flag is emitted as a bare true or false.
                    fileObjs += "files[" + i + "] = new SmileFile('" +
                            fileName + "','" +
                            toDate(file.getLastModified()) + "','" +
                            file.getSize() + "'," +
                            file.isDirectory() + ")\n";
                    filesTable.addElement(ttool.getRow().addElement(getRowForFile(file, dir, database, lang)));
                }
            }

            // The files array is declared at the end and filled by fileObjs; the functions read it
            // only when called, after the whole script has run. checkOverwrite compares base names
            // only: getFileName cuts at the last '/' or, if there is none, at the last backslash,
            // so "C:\x\a.css" is checked as "a.css".
            Script nameParser = new Script().setLanguage("JavaScript");
            nameParser.addElement(
                    "function preUpload() {\n" +
                    "  var filelist = document.getElementsByTagName('input');\n" +
                    "  var cont = true;\n" +
                    "  for (var x=0;x<filelist.length;x++) {\n" +
                    "    if(filelist[x].type == 'file') {\n" +
                    "      cont = checkOverwrite(filelist[x].value);\n" +
                    "      if (!cont) {\n" +
                    "        return false;\n" +
                    "      }\n" +
                    "    }\n" +
                    "  }\n" +
                    "  return cont;\n" +
                    "}\n\n" +
                    "function preZipUpload() {\n" +
                    "  return confirm('" + getLabel("zip_confirm", lang) + "');\n" +
                    "}\n" +
                    "function preMkdir(dir) {\n" +
                    "  dir = dir.replace( /^\\s+/g, \"\");\n" +
                    "  dir = dir.replace( /\\s+$/g, \"\");\n" +
                    "  for (var x=0;x<files.length;x++) {\n" +
                    "    if (files[x].isDir && files[x].fileName == dir) {\n" +
                    "      alert('" + getLabel("directory_exists", lang) + "');\n" +
                    "      return false;\n" +
                    "    }\n" +
                    "  }\n" +
                    "  return true;\n" +
                    "}\n\n" +
                    "function getFileName(from) {\n" +
                    "  if (from.indexOf('/') > -1)\n" +
                    "    filename = from.substring(from.lastIndexOf('/')+1,from.length);\n" +
                    "  else\n" +
                    "    filename = from.substring(from.lastIndexOf('\\\\')+1,from.length);\n" +
                    "  return filename;\n" +
                    "}\n\n" +
                    "function fileExists(filename) {\n" +
                    "  for (var x=0;x<files.length;x++) {\n" +
                    "    if (files[x].fileName == filename) {\n" +
                    "      return x;\n" +
                    "    }\n" +
                    "  }\n" +
                    "  return -1;\n" +
                    "}\n\n" +
                    "function checkOverwrite(filefieldvalue) {\n" +
                    "  var id = fileExists(getFileName(filefieldvalue));\n" +
                    "  if (id != -1) {\n" +
                    "    if (files[id].isDir) {\n" +
                    "      alert('" + getLabel("cannot_overwrite_directory", lang) + "');\n" +
                    "      return false;\n" +
                    "    }\n" +
                    "    return confirm('" + getLabel("overwrite1", lang) + " '+files[id].fileName+' " + getLabel("overwrite2", lang) + " '+files[id].modified+'?');\n" +
                    "  }\n" +
                    "  return true;\n" +
                    "}\n\n" +
                    "function confirmDelete(filename) {\n" +
                    "  var file = files[fileExists(filename)];\n" +
                    "  if (file != -1) {\n" +
                    "    if (file.isDir) {\n" +
                    "      return confirm('" + getLabel("delete_dir_confirm", lang) + " '+file.fileName);\n" +
                    "    } else {\n" +
                    "      return confirm('" + getLabel("delete_file_confirm", lang) + " '+file.fileName);\n" +
                    "    }\n" +
                    "  }\n" +
                    "}\n\n" +
                    "function SmileFile(name, moddate, size, dirbool) {\n" +
                    "  this.fileName = name;\n" +
                    "  this.modified = moddate;\n" +
                    "  this.size = size;\n" +
                    "  this.isDir = dirbool;\n" +
                    "}\n\n" +
                    "function editFile(file, dir) {\n" +
                    "  activeWindow= window.open(('TextEditor?" + DIR_PARAMETER + "='+encodeURIComponent(dir)+'&" + FILE_PARAMETER + "='+encodeURIComponent(file)), " +
                    "    '1', " +
                    "    'resizable=yes," +
                    "    toolbar=no," +
                    "    scrollbars=yes," +
                    "    height=620," +
                    "    width=800," +
                    "    screenX=100," +
                    "    screenY=100');\n" +
                    "  activeWindow.focus();\n" +
                    "}\n\n" +
                    "var files = new Array();\n" + fileObjs

                    );

            // create the file upload table
            Table uploadTable = fileUploader.getUploaderTableFileMgr(DBModel.getInstance(database), lang, dir);
            // The error text sits above the upload table and the file listing; errorMessages is
            // empty when no error parameter was given.
            ElementContainer content = new ElementContainer()
                    .addElement(new B().addElement(errorMessages))
                    .addElement(new BR())
                    .addElement(uploadTable)
                    .addElement(new BR())
                    .addElement(ttool.getOuterTable(filesTable));
            // The form posts back to this servlet and carries the token that doPost checks with
            // FormToken.controlForm. Its onsubmit blocks normal submission; the delete button
            // calls form.submit(), which browsers run without the onsubmit handler.
            Form theForm = new Form("P3303", "POST", "application/x-www-form-urlencoded");
            theForm.addElement(FormToken.getTokenParameterHtml(req));
            theForm.setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
            theForm.setOnSubmit("return false;");
            html.addElement(getHead().addElement(nameParser).addElement(getScripts()))
                    .addElement(getBody().addElement(theForm.addElement(getCardTable(session, 3, 3, content, "visual"))));
            Doctype doctype = new Doctype.Html40Transitional();
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any failure while building the page, including FileKeeper or encoding errors, is
            // rethrown wrapped.
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = getSession(req, res, "visual", "appearance");
        String database = (String) session.getAttribute("sse.admin.database");
        String lang = (String) session.getAttribute("sse.admin.lang");
        String errorMsg = null;
        String dir = null;

        HttpServletRequestProxy proxy = null;
        try {
            // copy servlet request contents to the file system
            if (req.getContentType() != null && req.getContentType().startsWith("multipart/form-data")) {
                proxy = new HttpServletRequestProxy(req);
                FormToken.controlForm(proxy.getProxy(), res);
                MultipartRequest multi = proxy.getMultipartRequest();
                // dir comes from the URL parameters of the multipart request and is used here only
                // to pick the redirect target.
                dir = multi.getURLParameter(DIR_PARAMETER);
                fileUploader.updateFileMgr(multi, database);
            } else if (req.getContentType() != null && req.getContentType().equals("application/x-www-form-urlencoded")) {
                // mostly just "dlt" action for "file deletion"
                FormToken.controlForm(req, res);
                dir = req.getParameter(DIR_PARAMETER);
                fileUploader.updateFileMgr(req, database);
            }
        } catch (Exception e) {
            // ZipException is tested before IOException because it is a subclass of it; otherwise
            // zip failures would get the generic IO message.
            if ((Object) e instanceof MaxReadBytesException) {
                errorMsg = getLabel("too_large_file", lang);
            } else if (e instanceof ZipException) {
                errorMsg = getLabel("zip_extract_error", lang);
            } else if (e instanceof IOException) {
                logger.error("IO error while handling request.", e);
                errorMsg = getLabel("generic_io_error", lang);
            } else {
                // Other errors are logged but leave errorMsg null, so the user is redirected as if
                // the request had succeeded.
                logger.error("Error while handling file manager POST request.", e);
            }
        } finally {

            // proxy stays null for URL-encoded posts and when its construction failed, so cleanup
            // runs only when a temporary directory may exist.
            if (proxy != null) {
                proxy.cleanUpTmpDir();
            }
        }

        // Example: errorMsg "Too large" with dir "a b" redirects to P3303?error=Too+large&dir=a+b,
        // and the GET escapes the message before showing it. dir is still null when the failure
        // came before it was read, which returns to the root.
        if (errorMsg == null) {
            if (dir == null || dir.length() == 0) {
                res.sendRedirect(AdminRoot + "P3303");
            } else {
                res.sendRedirect(AdminRoot + "P3303?" + DIR_PARAMETER + "=" + URLEncoder.encode(dir, "UTF-8"));
            }
        } else {
            if (dir == null || dir.length() == 0) {
                res.sendRedirect(AdminRoot + "P3303?" + ERROR_PARAMETER + "=" + URLEncoder.encode(errorMsg, "UTF-8"));
            } else {
                res.sendRedirect(AdminRoot + "P3303?" + ERROR_PARAMETER + "=" + URLEncoder.encode(errorMsg, "UTF-8") + "&" + DIR_PARAMETER + "=" + URLEncoder.encode(dir, "UTF-8"));
            }
        }
    }

    /**
     * Builds the seven cells of one listing row: icon, name link, size, type, date, delete and
     * edit. Directories link back to this page with dir set to the joined relative path; for
     * example, dir "a" and name "b c" give ?dir=a%2Fb+c. Files link straight to the database's
     * client URL and open in a new window.
     */
    private Element getRowForFile(SmileFile file, String dir, String database, String lang) throws UnsupportedEncodingException {
        ElementContainer row = new ElementContainer();
        String linkDir = encodeDirForLinks(dir);
        row.addElement(new TD().addElement(getIcon(file)));
        if (file.isDirectory()) {
            row.addElement(
                    new TD().addElement(new A().setHref("P3303?" + DIR_PARAMETER + "=" +
                    URLEncoder.encode((dir.length() == 0 ? "" : dir + "/") + file.getName(), "UTF-8"))
                    .addElement(Utils.htmlentities(file.getName()))));
        } else if (!file.isDirectory()) {
            // URLEncoder turns spaces into '+', which means a space only in query strings, so they
            // become %20 in this path. A literal '+' in a name is already %2B and stays as it is.
            // Example: dir "x y" and file "a b.css" give the client URL followed by
            // x%20y/a%20b.css.
            row.addElement(
                    new TD().addElement(new A(getClientURL(database) + // HTML root
                    (linkDir.length() == 0 ? "" : linkDir.replace("+", "%20") + "/") +
                    URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"))
                    .setTarget("_new")
                    .addElement(Utils.htmlentities(file.getName()))));
        }
        // Size is shown for directories too, as reported by SmileFile.
        row.addElement(new TD().addElement(file.getSize() + " " + getLabel("bytes", lang)));
        if (file.isDirectory()) {
            row.addElement(new TD().addElement(getLabel("directory", lang)));
        } else if (!file.isDirectory()) {
            // The suffix is shown upper-cased as the type column.
            row.addElement(new TD().addElement(file.getSuffix().toUpperCase()));
        }
        row.addElement(new TD().addElement("" + toDate(file.getLastModified())));
        // escaped for use inside javascript string literals
        String fileName = Utils.escapeJavaScriptString(file.getName());

        // The click asks confirmDelete, then writes the action "dlt" and the file name into fields
        // of that name in the first form on the page and submits it. The POST hands them to
        // FileUploader.updateFileMgr.
        IMG delBtn = new IMG(HtmlRoot + "pics/filemgr_remove.gif");
        delBtn.setStyle("cursor: pointer;");
        delBtn.setOnClick(
                "if (!confirmDelete('" + fileName + "')) return false;" +
                "document.forms[0]." + fileUploader.getActionParameter() + ".value='" + "dlt" + "';" +
                "document.forms[0]." + DELETE_PARAMETER + ".value='" + fileName + "';" +
                "document.forms[0].submit();");
        row.addElement(new TD().addElement(delBtn));

        // Only non-directories that the servlet context reports as editable get an edit button.
        // All others get an empty cell so the row keeps seven columns.
        if (!file.isDirectory() && file.isEditable(getServletContext())) {
            IMG editBtn = new IMG(HtmlRoot + "pics/filemgr_edit.gif");
            editBtn.setStyle("cursor: pointer;");
            // editFile opens TextEditor in a popup with both the file and the directory
            // URI-encoded.
            editBtn.setOnClick(
                    "editFile('" + fileName + "','" + Utils.escapeJavaScriptString(dir) + "');");
            row.addElement(new TD().addElement(editBtn));
        } else {
            row.addElement(new TD());
        }

        return row;
    }

    /**
     * Encodes each '/'-separated segment on its own, so the slashes stay literal in the link path,
     * and drops empty segments. Example: "/a//b c/" splits into "", "a", "", "b c" (split drops
     * trailing empties) and yields "a/b+c". On UnsupportedEncodingException the raw dir is
     * returned.
     */
    private String encodeDirForLinks(String dir) {
        String[] dirTokens = dir.split("/");
        String linkDir = "";
        String debug = "";
        try {
            for (int i = 0; i < dirTokens.length; i++) {
                debug += "'" + dirTokens[i] + "',";
                if (!dirTokens[i].equals("")) {
                    if (i != dirTokens.length - 1) {
                        linkDir += URLEncoder.encode(dirTokens[i], "UTF-8") + "/";
                    } else {
                        linkDir += URLEncoder.encode(dirTokens[i], "UTF-8");
                    }
                }
            }
            return linkDir;
        } catch (UnsupportedEncodingException uee) {
            return dir;
        }
    }

    /**
     * Picks a comparator by name. Upload date is the fallback for "upload_date" and for any
     * unknown value, and only "desc" wraps the comparator in ReverseComparator. The array is
     * sorted in place and the same reference returned.
     */
    private static SmileFile[] sortItems(SmileFile[] items, String sortMethod, String sortDirection) {
        Comparator<SmileFile> comparator = SmileFile.UPLOAD_DATE_COMPARATOR;
        if (sortMethod.equals("name")) {
            comparator = SmileFile.NAME_COMPARATOR;
        } else if (sortMethod.equals("size")) {
            comparator = SmileFile.SIZE_COMPARATOR;
        } else if (sortMethod.equals("type")) {
            comparator = SmileFile.TYPE_COMPARATOR;
        } else if (sortMethod.equals("explorerlike")) {
            comparator = SmileFile.EXPLORER_LIKE_COMPARATOR;
        }
        if (sortDirection.equals("desc")) {
            comparator = new ReverseComparator<SmileFile>(comparator);
        }

        Arrays.sort(items, comparator);

        return items;
    }

    /**
     * Formats epoch milliseconds in the default time zone as dd.MM.yyyy H:mm, so a time of 9:05
     * prints without a leading zero on the hour.
     */
    private static String toDate(long time) {
        Date upload = new Date(time);
        String date = ((SimpleDateFormat) DATE_FORMATTER.clone()).format(upload);
        return date.toString();
    }

    private Element getScripts() {
        // imports jquery scripts and metadata support.
        Script jQuery = new Script();
        // jQuery is listed first because the MultiFile and metadata plugins extend it and must
        // load after it.
        jQuery.setSrc(HtmlRoot + "jquery.js");
        jQuery.setLanguage("JavaScript");

        Script jQueryMF = new Script();
        jQueryMF.setSrc(HtmlRoot + "jquery.MultiFile.js");
        jQueryMF.setLanguage("JavaScript");

        Script jQueryMD = new Script();
        jQueryMD.setSrc(HtmlRoot + "jquery-metadata.js");
        jQueryMD.setLanguage("JavaScript");


        return new ElementContainer().addElement(jQuery).addElement(jQueryMF).addElement(jQueryMD);
    }

    /**
     * Only directories get a folder icon; for files the method returns null.
     */
    private Element getIcon(SmileFile file) {
        if (file.isDirectory()) {
            return new IMG(HtmlRoot + "pics/filemgr_folder.gif", "", 0);
        }
        return null;
    }

    /**
     * Accepts dir only if FileKeeper approves the path html/dir against the html root and the path
     * also exists. The existence check uses a different form of the path, prefixed with the
     * database name: database/html/dir.
     */
    private boolean isValidDir(String dir, String database) {
        FileKeeper fileKeeper = FileKeeper.getInstance(database);
        String root = "html";
        String fmDir = "html" + fileSeparator + dir;

        if (!fileKeeper.isValidDir(root, fmDir)) {
            return false;
        }

        return fileKeeper.exists(database + fileSeparator + "html" + fileSeparator + dir);
    }
}
