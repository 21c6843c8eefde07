/*
 * Edits the frame-free page template of the edit theme. doGet reads the template from a
 * ClientTypeBean into a textarea with class wysiwygEditorFull and adds the TinyMCE script to the
 * head. It also lists the $left$, $top$, $bottom$ and $main$ placeholders, adds a help link when a
 * help entry exists, and shows a warning text when the bean is not frame-free. doPost stores the
 * submitted textarea through the same bean when action is "1" and redirects to doGet, which
 * rereads it.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.TextArea;
import org.apache.ecs.html.UL;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.util.Utils;
import jalnotia.workspace.Help;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P1408 extends Adminhouse {

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = getSession(req, res, "visual", "appearance");
        String lang = (String)session.getAttribute("sse.admin.lang");
        res.setContentType(getContentType());
        try {
            Theme theme = EditThemeResolver.getEditTheme(req);
            ClientTypeBean myBean = new ClientTypeBean(ManagerFactoryLocator.getManagerFactory().getThemeManager(), theme);
            Div warning = new Div();
            // The warning div is always added to the page. It only gets text when frame-free mode
            // is off, and otherwise renders empty.
            warning.addAttribute("class", "warning");
            
            if (!myBean.isFrameFree()) {
                warning.addElement("" + getLabel("frameset_in_use_warning", lang));
            }
            
            ElementContainer helpContainer = new ElementContainer();
            Help help = null;
            // Any exception from the help lookup is swallowed, leaving help null, so the page
            // still renders.
            try {
                help = Help.getHelp("freehtml_tag_help", lang);
            } catch (Exception ex) {}
            helpContainer.addElement("" + getLabel("free_html_available", lang));
            // the help link is left out when the help entry is missing
            if (help != null) {
                // The help target is URL-encoded with the WWW charset and appended as the id query
                // parameter of the Manual page. The link opens in a window named "help".
                helpContainer.addElement(" [")
                    .addElement(new A(AdminRoot + "Manual?id=" + URLEncoder.encode(help.getTarget(), WorkspaceDefaults.getCharsetWWW())).setTarget("help").addElement(new Font().setColor("#1B6FC0").addElement(getLabel("freehtml_tag_help_link_text", lang))))
                    .addElement("]");
            }
            // The template is entity-escaped as textarea content, so markup inside it shows as
            // source text in the field rather than being parsed into the page.
            TextArea wysiwygEditorArea = new TextArea().setCols(80).setRows(12).setName("framefreetemplate").addElement(Utils.htmlentities(myBean.getFrameFreeTemplate()));
            wysiwygEditorArea.setClass("wysiwygEditorFull");

            // The card holds, in order: theme info, the frameset warning, the template editor, the
            // placeholder list with the help entry as its last item, and then the buttons.
            ElementContainer content = new ElementContainer()
                    .addElement(getModifiedThemeInfo(theme, lang))
                    .addElement(warning)
                    .addElement(new BR())
                    .addElement(new B().addElement("" + getLabel("framefree_template", lang)))
                    .addElement(new BR())
                    .addElement(wysiwygEditorArea)
                    .addElement(new BR())
                    .addElement(new B().addElement("" + getLabel("framefree_page_variables", lang)))
                    .addElement(new UL()
                        .addElement(new LI().addElement("$left$ = " + getLabel("page_variable_left", lang)))
                        .addElement(new LI().addElement("$top$ = " + getLabel("page_variable_top", lang)))
                        .addElement(new LI().addElement("$bottom$ = " + getLabel("page_variable_bottom", lang)))
                        .addElement(new LI().addElement("$main$ = " + getLabel("page_variable_main", lang)))
                        .addElement(new LI().addElement(helpContainer)))
                    .addElement(new BR())
                    .addElement(new HR())
                    .addElement(getButtonTable(lang));

            // getTinyMCEScript(true) is appended to the head returned by getHead. This is the only
            // addition compared with the head P1407 uses.
            Html html = new Html()
                .addElement(getHead()
                    .addElement(getTinyMCEScript(true)))
                .addElement(getBody()
                    .addElement(new Form("P1408", "POST", "application/x-www-form-urlencoded")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                    .setName("form")
                    .addElement(FormToken.getTokenParameterHtml(req))
                    .addElement(getCardTable(session, 143, 2, content, "visual"))
                    .addElement(new Input()
                        .setType("hidden")
                        .setName("action")
                        .setValue(0))
                    ));

            Doctype doctype = new Doctype.Html40Transitional();

            // The output order matches P1407: doctype, page, timestamp, then close.
            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();

        } catch (Exception e) {
            // Errors from building or writing the page leave as WorkspaceExceptionWrapper.
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        getSession(req, res, "visual", "appearance");
        Theme theme = EditThemeResolver.getEditTheme(req);
        ClientTypeBean myBean = new ClientTypeBean(ManagerFactoryLocator.getManagerFactory().getThemeManager(), theme);
        if (req.getParameter("action") != null) {
            if (req.getParameter("action").equals("1")) {
                // controlForm runs before the template is stored.
                FormToken.controlForm(req, res);
                // The raw parameter is stored as received. It is null if the field was not
                // submitted.
                myBean.setFrameFreeTemplate(req.getParameter("framefreetemplate"));
            }
        }
        // Redirects to doGet so the saved template is read back from the bean and shown.
        res.sendRedirect(AdminRoot + "P1408?");
        return;
    }
}
