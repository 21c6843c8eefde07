/*
 * Runs a three-step wizard that imports an uploaded theme backup over an existing theme. Whether
 * the session holds a ThemeBackup under THEMEBACKUP_SESSION_KEY decides the step. When it is
 * absent, doGet shows the upload form (step 1), and the multipart POST to doPost parses the file,
 * stores the backup in the session and redirects back to doGet. When it is present, doGet lists
 * the received backup beside a select of existing themes (step 2), and the next POST either drops
 * the backup ('previous') or writes it over the chosen theme and renders the success page (step
 * 3). The session attribute is the only state shared across requests.
 */
package jalnotia.sse.web.admin.appearance;

import http.utils.multipartrequest.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.theme.ThemeBackup;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.HttpServletRequestProxy;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Theme import.
 */
public class P3302
    extends Adminhouse {

    /**
     * The name of the form parameter containing the file.
     */
    public static final String FILE_PARAMETER = "file";

    /**
     * The name of the form parameter for the 'previous' button.
     */
    public static final String PREVIOUS_PARAMETER = "previous";

    /**
     * The name of the form parameter of the 'select theme' selectbox.
     */
    public static final String THEME_PARAMETER = "theme";

    /**
     * The key for the session attribute containing the received theme backup.
     */
    public static final String THEMEBACKUP_SESSION_KEY = "sse.admin.import.themebackup";

    /**
     * The name of the URL parameter to indicate that the user should select a
     * theme.
     */
    public static final String SELECT_PARAMETER = "select";

    /**
     * The name of the URL parameter indicating that there was an error with one
     * or more parameters.
     */
    public static final String ERROR_PARAMETER = "error_info";

    /**
     * {@inheritDoc}
     */
    public void init(ServletConfig config)
        throws ServletException {
        super.init(config);
    }

    /**
     * {@inheritDoc}
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        HttpSession session = getSession(req, res, "visual", "appearance");
        String lang = (String) session.getAttribute("sse.admin.lang");

        res.setContentType(getContentType());

        PrintWriter out;
        Doctype doctype;

        Html html;

        try {
            html = new Html();

            // No backup in the session means the wizard is at step 1. After a successful upload,
            // doPost's redirect makes this check false and step 2 is shown.
            if (session.getAttribute(THEMEBACKUP_SESSION_KEY) == null) {
                ElementContainer errorMsg = new ElementContainer();

                // Only the presence of error_info is checked, so the error message text that
                // doPost put in the URL is never shown. A fixed localized label is shown instead.
                if (req.getParameter(ERROR_PARAMETER) != null) {
                    errorMsg.addElement(""
                        + getLabel(
                            "incorrect_file_format_or_file_not_received_correctly",
                            lang));
                }

                Input nextbutton = new Input().setType("SUBMIT")
                    .setValue("" + getLabel("next_button", lang));

                // The localized label is placed inside a single-quoted JavaScript string in the
                // onclick attribute.
                nextbutton.setOnClick("statusIndicator_setStatus('"
                    + getLabel("status_uploading", lang) + "');");

                ElementContainer content = new ElementContainer().addElement(
                    getWizardInfo(1, 3))
                    .addElement("" + getLabel("select_import_theme", lang))
                    .addElement(new BR())
                    .addElement(new Input("FILE", FILE_PARAMETER,
                        "*." + ThemeBackup.FILE_SUFFIX)).addElement(new BR())
                    .addElement(errorMsg).addElement(new HR())
                    .addElement(new Table().setWidth("80%")
                        .addElement(new TR().addElement(new TD().setAlign(
                            "right").addElement(nextbutton))));

                // The form must use multipart/form-data so that doPost's upload branch, which
                // tests the request content type for that prefix, receives the file.
                html.addElement(getHead()).addElement(
                    getBody().addElement(
                        new Form("P3302", "POST", "multipart/form-data")
                            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                            .addElement(FormToken.getTokenParameterHtml(req))
                            .addElement(getCardTable(session, 3, 1,
                                content, "visual"))));
            } else {
                // At step 2 the stored backup supplies the name, file name, creation date and size
                // shown in the received-theme row.
                ThemeBackup theme = (ThemeBackup) session
                    .getAttribute(THEMEBACKUP_SESSION_KEY);
                ManagerFactory factory = ManagerFactoryLocator
                    .getManagerFactory(req);
                ThemeManager manager = factory.getThemeManager();
                Select selectTheme = new Select().setName(THEME_PARAMETER);

                // Builds each option as a raw string with the numeric theme id as its value and
                // the HTML-escaped theme name as its text. doPost parses that id back from
                // THEME_PARAMETER.
                for (Iterator i = manager.getThemes().iterator(); i.hasNext();) {
                    Theme currTheme = (Theme) i.next();

                    selectTheme.addElement("<option value=\""
                        + currTheme.getId() + "\">"
                        + Utils.htmlentities(currTheme.getName()));
                }

                String selectThemeFirst = "";

                // doPost adds SELECT_PARAMETER to the redirect when no valid theme id was chosen,
                // so the prompt is prepended only on that retry. Otherwise the string stays empty
                // and adds nothing to the cell.
                if (req.getParameter(SELECT_PARAMETER) != null) {
                    selectThemeFirst = "" + getLabel("select_theme_to_overwrite", lang) + "<br>";
                }

                // The button is named PREVIOUS_PARAMETER so that doPost sees that parameter and
                // discards the backup instead of overwriting a theme.
                Input prevbutton = new Input().setType("SUBMIT")
                    .setName(PREVIOUS_PARAMETER)
                    .setValue("" + getLabel("prev_button", lang));

                prevbutton.setOnClick("statusIndicator_setStatus('"
                    + getLabel("status_loading", lang) + "');");

                Input overwritebutton = new Input().setType("SUBMIT")
                    .setValue("" + getLabel("overwrite", lang));

                overwritebutton.setOnClick("statusIndicator_setStatus('"
                    + getLabel("status_replacing", lang) + "');");

                TableTool ttool = new TableTool();
                // Uses the session language for both the language and the country of the locale.
                // For example, "en" gives Locale("en", "EN"), and the short date style then
                // formats the backup's creation time.
                DateFormat dFormater = DateFormat.getDateInstance(DateFormat.SHORT,
                        new Locale(lang.toLowerCase(), lang.toUpperCase()));

                Table fileInfo = ttool.getOuterTable(ttool.getInnerTable()
                    .setCellPadding(5)
                    .addElement(ttool.getHeaderRow().addElement(new TH()
                        .setColSpan(5).addElement(getLabel("received_theme", lang))))
                    .addElement(ttool.getSecondHeaderRow()
                        .addElement(new TH().addElement(""
                            + getLabel("theme_name", lang)))
                        .addElement(new TH().addElement(""
                            + getLabel("file", lang)))
                        .addElement(new TH().addElement(""
                            + getLabel("date", lang)))
                        .addElement(new TH().addElement(""
                            + getLabel("size", lang)))
                        .addElement(new TH().addElement(""
                            + getLabel("select_theme_to_overwrite", lang))))
                    .addElement(ttool.getRow()
                        .addElement(new TD().addElement(
                            Utils.htmlentities(theme.getName())))
                        .addElement(new TD().addElement(
                            Utils.htmlentities(theme.getFileName())))
                        .addElement(new TD().addElement(""
                            + dFormater.format(theme.getCreationTime())))
                        .addElement(new TD().addElement(theme.getFileSize()
                            + " " + getLabel("bytes", lang))).addElement(new TD()
                            .addElement(selectThemeFirst).addElement(selectTheme)
                            .addElement(overwritebutton))));

                // The step-2 content holds the wizard marker, the file-information table with the
                // overwrite controls, and a right-aligned 'previous' button.
                ElementContainer content = new ElementContainer().addElement(
                    getWizardInfo(2, 3)).addElement(new BR())
                    .addElement(fileInfo).addElement(new HR())
                    .addElement(new Table().setWidth("80%")
                        .addElement(new TR().addElement(new TD().setAlign(
                            "right").addElement(prevbutton))));

                // Step 2 posts plain URL-encoded fields. The session still holds the backup, so
                // doPost takes its overwrite branch rather than its upload branch.
                html.addElement(getHead()).addElement(
                    getBody().addElement(
                        new Form("P3302", "POST",
                            "application/x-www-form-urlencoded")
                            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                            .addElement(FormToken.getTokenParameterHtml(req))
                            .addElement(getCardTable(session, 3, 1,
                                content, "visual"))));
            }

            // The doctype, the page and then the timestamp are written in that order before the
            // writer is flushed and closed. Any exception above is wrapped in
            // WorkspaceExceptionWrapper.
            doctype = new Doctype.Html40Transitional();
            out = res.getWriter();
            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();
        } catch (Exception e) {
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    /**
     * Returns the wizard information table.
     * @param current what is the current stage (>= 1).
     * @param max the maximum number of stages (>= 1).
     * @return the table.
     * @throws Exception if an error occurs
     */
    private static Table getWizardInfo(int current, int max) throws Exception {
        // Converts the 1-based stage number to an array index, and a result of zero or less falls
        // back to index 0. For example, getWizardInfo(2, 3) gives index 1, and the stages
        // "1","2","3" join to "1 | <b>2</b> | 3".
        current--;

        if (current > max) {
            current = max;
        }

        if (current <= 0) {
            current = 0;
        }

        String[] stages = new String[max];

        for (int i = 0; i < max; i++) {
            stages[i] = "" + (i + 1);
        }

        // Only the current stage is wrapped in bold tags before the labels are joined with " | "
        // into one right-aligned cell.
        stages[current] = "<b>" + stages[current] + "</b>";

        Table table = new Table().setWidth("100%").addElement(
            new TR().addElement(new TD().setAlign("right").addElement(
                Utils.join(stages, " | "))));

        return table;
    }

    /**
     * {@inheritDoc}
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        HttpSession session = getSession(req, res, "visual", "appearance");
        String lang = (String) session.getAttribute("sse.admin.lang");

        try {
            // The 'previous' check comes first, so it wins whatever the session holds. It removes
            // the backup and redirects to doGet, which then shows step 1 again.
            if (req.getParameter(PREVIOUS_PARAMETER) != null) {
                // The form token is checked before the session is changed, here and in the other
                // two POST branches.
                FormToken.controlForm(req, res);
                session.removeAttribute(THEMEBACKUP_SESSION_KEY);
                res.sendRedirect(AdminRoot + "P3302?");
            } else {
                if (session.getAttribute(THEMEBACKUP_SESSION_KEY) != null) {
                    FormToken.controlForm(req, res);

                    // A missing or non-numeric theme parameter makes Long.parseLong throw. The
                    // catch turns that into 0, which the check below treats the same as a
                    // non-positive id.
                    long themeId = 0;

                    try {
                        themeId = Long.parseLong(req.getParameter(THEME_PARAMETER));
                    } catch (Exception e) {
                        themeId = 0;
                    }

                    // An id of zero or below sends the user back to step 2 with SELECT_PARAMETER
                    // set, so the overwrite prompt appears above the select.
                    if (themeId <= 0) {
                        res.sendRedirect(AdminRoot + "P3302?"
                            + SELECT_PARAMETER);
                    } else {
                        ThemeBackup theme = (ThemeBackup) session
                            .getAttribute(THEMEBACKUP_SESSION_KEY);
                        ManagerFactory factory = ManagerFactoryLocator
                            .getManagerFactory(req);

                        // Writes the stored backup over the theme with the chosen id using the DAO
                        // from the request's manager factory. The backup is removed from the
                        // session only after this call returns. If saving throws, the backup stays
                        // in the session and step 2 can be retried.
                        theme.saveToDB(factory.getThemeDTODAO(), themeId);

                        session.removeAttribute(THEMEBACKUP_SESSION_KEY);

                        // The 'import another' button carries PREVIOUS_PARAMETER, but its form
                        // below submits by GET. The request reaches doGet with the backup already
                        // removed, so step 1 is shown.
                        Input importanotherbutton = new Input().setType("SUBMIT")
                            .setName(PREVIOUS_PARAMETER)
                            .setValue("" + getLabel("import_another_theme", lang));

                        importanotherbutton.setOnClick(
                            "statusIndicator_setStatus('"
                            + getLabel("status_loading", lang) + "');");

                        ElementContainer content = new ElementContainer().addElement(
                            new BR()).addElement(getWizardInfo(3, 3)).addElement(
                            new BR()).addElement(
                            "" + getLabel("theme_overwritten_successfully",
                                lang)).addElement(new HR()).addElement(
                            new Table().setWidth("80%").addElement(
                                new TR().addElement(
                                    new TD().setAlign("right").addElement(
                                        importanotherbutton))));

                        // Step 3 is rendered directly rather than by redirect, because the session
                        // no longer holds a backup and doGet would only show step 1.
                        Html html = new Html().addElement(getHead()).addElement(
                            getBody().addElement(
                                new Form("P3302?", "GET",
                                    "application/x-www-form-urlencoded")
                                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                                    .addElement(FormToken.getTokenParameterHtml(req))
                                    .addElement(getCardTable(session, 3, 1,
                                        content, "visual"))));

                        res.setContentType(getContentType());

                        PrintWriter out = res.getWriter();
                        Doctype doctype = new Doctype.Html40Transitional();
                        out.println(doctype.toString());
                        out.println(html.toString());
                        out.println(timestamp());
                        out.flush();
                        out.close();
                    }
                } else {
                    // errorMsg stays null on success. Any non-null value switches the final
                    // redirect to the error form of the step-1 URL.
                    String errorMsg = null;

                    // A POST with no backup in the session is accepted only as a multipart upload.
                    // Other content types fall through to the ServletException below.
                    if ((req.getContentType() != null)
                        && req.getContentType().startsWith("multipart/form-data")) {
                        HttpServletRequestProxy proxy = null;

                        try {
                            proxy = new HttpServletRequestProxy(req);

                            MultipartRequest multi = proxy.getMultipartRequest();

                            // The token is checked on the proxied request, because the fields of a
                            // multipart body are read through the proxy's parsed MultipartRequest
                            // rather than through the plain request.
                            FormToken.controlForm(proxy.getProxy(), res);

                            Enumeration files = multi
                                .getFileParameterNames();
                            // Only the first file parameter of the upload is read. If getFile
                            // returns null for it, nothing is stored and errorMsg stays null, so
                            // the user lands on step 1 without an error.
                            String name = (String) files.nextElement();
                            File f = multi.getFile(name);

                            if (f != null) {
                                try {
                                    ThemeBackup themeBackup = null;
                                    FileInputStream in = null;

                                    try {
                                        in = new FileInputStream(f);
                                        // The ThemeBackup is built straight from the uploaded
                                        // file's stream. The finally block closes the stream
                                        // whether parsing succeeds or fails.
                                        themeBackup = new ThemeBackup(in);
                                    } catch (Exception e) {
                                        // A null exception message is replaced with "Exception" so
                                        // that the error redirect still fires.
                                        if (e.getMessage() == null) {
                                            errorMsg = "Exception";
                                        } else {
                                            errorMsg = e.getMessage();
                                        }
                                    } finally {
                                        if (in != null) {
                                            in.close();
                                        }
                                    }

                                    // Runs even after a parse failure, when themeBackup is still
                                    // null. Under the Servlet API, setting a null attribute
                                    // removes it, so the session stays at step 1.
                                    session.setAttribute(THEMEBACKUP_SESSION_KEY,
                                        themeBackup);
                                } catch (Exception e) {
                                    errorMsg = e.getMessage();
                                }

                                // The uploaded file is deleted once it has been read, whether or
                                // not parsing succeeded.
                                f.delete();
                            }
                        } finally {
                            if (proxy != null) {
                                // The proxy's temporary directory is cleaned up in finally, so it
                                // goes even if the token check or the file reading throws.
                                proxy.cleanUpTmpDir();
                            }
                        }
                    } else {
                        throw new ServletException(
                            "This wasn't expected. Something was posted, but not a file and there is no backup in the session either.");
                    }

                    if (errorMsg == null) {
                        res.sendRedirect(AdminRoot + "P3302?");
                    } else {
                        // The message is URL-encoded as UTF-8 so that it can be a query value. For
                        // example, "Bad file" becomes "Bad+file" after "error_info=".
                        res.sendRedirect(AdminRoot + "P3302?" + ERROR_PARAMETER
                            + "=" + URLEncoder.encode(errorMsg, "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in doPost, including the ServletException for a non-multipart POST,
            // reaches the caller wrapped in WorkspaceExceptionWrapper.
            throw new WorkspaceExceptionWrapper(e);
        }
    }
}
