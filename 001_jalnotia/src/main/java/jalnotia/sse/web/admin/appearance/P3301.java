/*
 * Exports a theme as a downloadable backup in a two-step wizard. A doGet without the theme
 * parameter lists the themes in a select inside a GET form (step 1). Submitting that form calls
 * doGet again with the theme id, which builds a ThemeBackup, stores it in the session under
 * THEMEBACKUP_SESSION_KEY, and shows its name, date, size and a download link (step 2). Following
 * the link while the backup is still in the session streams it as an attachment and removes it.
 * doPost handles the Previous button by dropping the stored backup and redirecting to step 1.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.theme.ThemeBackup;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P3301 extends Adminhouse {
    /**
     * Carries the selected theme id. Its presence is what moves doGet from step 1 to step 2.
     */
    public static final String THEME_PARAMETER= "theme";
    /**
     * Name of the Previous submit button in step 2. doPost acts only when this parameter is
     * present.
     */
    public static final String PREVIOUS_PARAMETER = "previous";
    /**
     * Any value of this parameter requests the download. The step 2 link sends "yes".
     */
    public static final String THEME_DOWNLOAD_PARAMETER = "download";

    /**
     * Holds the ThemeBackup between step 2 and the download. It is removed after a download or
     * when Previous is pressed.
     */
    public static final String THEMEBACKUP_SESSION_KEY = "sse.admin.export.themebackup";

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // doGet obtains its session with getSessionForDownloaderServlets, while doPost uses
        // getSession.
        HttpSession session = getSessionForDownloaderServlets(req, res, "visual", "appearance");
        String lang= (String)session.getAttribute("sse.admin.lang");
       
        //if user want to download file
        if ((session.getAttribute(THEMEBACKUP_SESSION_KEY) != null) && (req.getParameter(THEME_DOWNLOAD_PARAMETER) != null)) {
            // Both the stored backup and the download parameter are needed here. The download
            // parameter alone, for example after the backup was already taken, falls through to
            // the wizard, and without a theme parameter that shows step 1.
            try {
                ThemeBackup theme = (ThemeBackup) session.getAttribute(THEMEBACKUP_SESSION_KEY);

                // The octet-stream type and the attachment Content-Disposition with the quoted
                // name make the browser save the response as a file named by getDownloadName.
                res.setContentType("application/octet-stream");
                String name = getDownloadName(theme, session);
                res.setHeader("Content-Disposition", "attachment;filename=\"" + name + "\"" + ";");

                BufferedOutputStream outStream = new BufferedOutputStream(res.getOutputStream());
                // The backup writes itself into the buffered response stream.
                theme.saveToStream(outStream);

                // Removing the attribute makes the link single-use. A repeated request with
                // download=yes finds no backup and gets step 1.
                session.removeAttribute(THEMEBACKUP_SESSION_KEY);
                outStream.flush();
                outStream.close();

            } catch (Exception e) {
                throw new WorkspaceExceptionWrapper(e);
            }
        } else {
            res.setContentType(getContentType());

            try {
                ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(req);
                Html html = new Html();
                //If user isn't selected any theme to export
                if (req.getParameter(THEME_PARAMETER) == null) {
                    ThemeManager manager = factory.getThemeManager();
                    Select selectTheme = new Select().setName(THEME_PARAMETER);
                    for (Theme theme : manager.getThemes()) {
                         // Options are written as raw option strings. Only the theme name is
                         // passed through Utils.htmlentities.
                         selectTheme.addElement("<option value=\"" + theme.getId() + "\">" + Utils.htmlentities(theme.getName()));
                    }
                    Input nextbutton = new Input().setType("SUBMIT").setValue("" + getLabel("next_button", lang));
                    // Before submitting, the button calls statusIndicator_setStatus with the
                    // loading label.
                    nextbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_loading", lang) + "');");
                    ElementContainer content = new ElementContainer()
                            .addElement(getWizardInfo(1,2))
                            .addElement("" + getLabel("select_export_theme", lang))
                            .addElement(new BR())
                            .addElement(selectTheme)
                            .addElement(new HR())
                            .addElement(new Table().setWidth("80%")
                                .addElement(new TR()
                                    .addElement(new TD().setAlign("right").addElement(nextbutton))));

                    // This form uses GET, so the chosen theme reaches doGet as THEME_PARAMETER
                    // together with the form token, which selects the else branch.
                    html.addElement(getHead())
                    .addElement(getBody()
                    .addElement(new Form("P3301", "GET", "application/x-www-form-urlencoded")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                    .addElement(FormToken.getTokenParameterHtml(req))
                    .addElement(getCardTable(session, 3, 2, content, "visual"))));
                }
                else {
                    //If user has selected a theme
                    FormToken.controlForm(req, res);
                    // The theme value is parsed as a long. A non-numeric value throws
                    // NumberFormatException, which the catch below rethrows wrapped.
                    Long themeId = Long.parseLong(req.getParameter(THEME_PARAMETER));
                    // The backup is built from the theme DTO DAO for that id. It is kept in the
                    // session so the later download request streams this same object.
                    ThemeBackup theme = new ThemeBackup(factory.getThemeDTODAO(), themeId);
                    session.setAttribute(THEMEBACKUP_SESSION_KEY, theme);

                    TableTool ttool = new TableTool();

                    // Language and country both come from the session language, so "de" gives
                    // de_DE. The creation date is then shown in that locale's short style.
                    DateFormat dFormater = DateFormat.getDateInstance(DateFormat.SHORT, new Locale(lang.toLowerCase(), lang.toUpperCase()));

                    //Create file info table
                    Table fileInfo = ttool.getOuterTable(ttool.getInnerTable().setCellPadding(5)
                            .addElement(
                                ttool.getHeaderRow().addElement(new TD().setColSpan(4).addElement(getLabel("theme_number", lang) + " " + themeId + ": " + Utils.htmlentities(theme.getName())))
                            )
                            .addElement(
                                ttool.getSecondHeaderRow().addElement(new TD().addElement("" + getLabel("file", lang)))
                                .addElement(new TD().addElement("" + getLabel("date", lang)))
                                .addElement(new TD().addElement("" + getLabel("size", lang)))
                                .addElement(new TD().addElement("" + getLabel("download", lang)))
                            )
                            .addElement(
                                ttool.getRow()
                                .addElement(new TD().addElement(getDownloadName(theme, session)))
                                .addElement(new TD().addElement("" + dFormater.format(theme.getCreationTime())))
                                .addElement(new TD().addElement("" + theme.getFileSize() + " " + getLabel("bytes", lang)))
                                .addElement(new TD().addElement(new A()
                                    .setHref("P3301?" + THEME_DOWNLOAD_PARAMETER + "=yes")
                                    .addElement(new Span().addElement(getDownloadName(theme, session)).setClass("link"))))
                            )
                    );

                    // This named submit sits in a POST form, so it reaches doPost, where its
                    // parameter name triggers going back.
                    Input prevbutton = new Input().setType("SUBMIT").setName(PREVIOUS_PARAMETER).setValue("" + getLabel("prev_button", lang));
                    prevbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_loading", lang) + "');");
                    ElementContainer content = new ElementContainer()
                            .addElement(getWizardInfo(2,2))
                            .addElement(new BR())
                            .addElement(fileInfo)
                            .addElement(new HR())
                            .addElement(new Table().setWidth("80%")
                                .addElement(new TR().addElement(new TD().setAlign("right")
                                    .addElement(prevbutton))));

                    html.addElement(getHead())
                    .addElement(getBody()
                    .addElement(new Form("P3301", "POST", "application/x-www-form-urlencoded")
                    .addElement(FormToken.getTokenParameterHtml(req))
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                    .addElement(getCardTable(session, 3, 2, content, "visual"))));
                }
                
                // As in the other pages, the doctype, the page and the timestamp are printed, and
                // then the writer is closed.
                Doctype doctype = new Doctype.Html40Transitional();

                PrintWriter out = res.getWriter();
                out.println(doctype.toString());
                out.println(html.toString());
                out.println(timestamp());
                out.flush();
                out.close();

            } catch (Exception e) {
                // Parse, lookup and rendering failures all leave as WorkspaceExceptionWrapper.
                throw new WorkspaceExceptionWrapper(e);
            }
        }
    }

    /**
     * Get name for downloading file
     */
    private String getDownloadName(ThemeBackup theme, HttpSession session) throws Exception {
        String name = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(theme.getCreationTime());
        // Builds "<organization>_theme<id>_<yyyyMMdd>.<FILE_SUFFIX>" from the session's
        // "sse.admin.organization" attribute and the backup's creation time. For example,
        // organization "org1" and theme 7 give "org1_theme7_", then the eight-digit creation date,
        // a dot and the suffix.
        name = (String) session.getAttribute("sse.admin.organization") + "_theme" + theme.getThemeId() + "_" + date + "." + ThemeBackup.FILE_SUFFIX;
        return name;
    }

    /**
     * Renders the step indicator: a right-aligned row of the numbers 1 to max joined by " | ",
     * with the current step in bold. current is 1-based and is shifted to an index. For example,
     * getWizardInfo(2,2) gives index 1 and "1 | <b>2</b>", and getWizardInfo(1,2) gives "<b>1</b>
     * | 2".
     */
    private static Table getWizardInfo(int current, int max) throws Exception {
        current--;
        if(current>max) current = max;
        // A step of 1 or less maps to the first stage.
        if(current<=0) current = 0;

        String[] stages = new String[max];
        for(int i=0;i<max;i++) stages[i] = "" + (i+1);
        stages[current] = "<b>" + stages[current]+"</b>";
        Table table = new Table().setWidth("100%").addElement(
                new TR().addElement(
                    new TD().setAlign("right")
                    .addElement(Utils.join(stages," | "))));
        return table;


    }


    /**
     * Acts only on the Previous button: it checks the form token, drops the stored backup and
     * redirects to step 1.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = getSession(req, res, "visual", "appearance");
        // If the user wants to go back
        if (req.getParameter(PREVIOUS_PARAMETER) != null) {
            FormToken.controlForm(req, res);
            // Removing the backup before redirecting means the download link of the abandoned step
            // 2 no longer streams anything.
            session.removeAttribute(THEMEBACKUP_SESSION_KEY);
            // The redirect carries no theme parameter, so doGet shows step 1.
            res.sendRedirect(AdminRoot + "P3301?");
        }
    }
}
