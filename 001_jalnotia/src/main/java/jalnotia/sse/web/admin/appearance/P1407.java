/*
 * Edits two flags of the edit theme's client, frame-free and in-frameset, plus the frameset name
 * and URL. doGet builds a ClientTypeBean from the theme manager and the theme returned by
 * EditThemeResolver, and prefills two radio pairs and two text fields from it. doPost rebuilds the
 * same bean, copies the submitted fields into it when the action parameter is "1", and redirects
 * back to doGet. The page is therefore always rendered from the values read from the bean after a
 * save.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.BlockQuote;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P1407 extends Adminhouse {

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The "sse.admin.lang" attribute of this session picks the language for every getLabel
        // call below.
        HttpSession session = getSession(req, res, "visual", "appearance");
        String lang= (String)session.getAttribute("sse.admin.lang");
        // The content type is set before getWriter is called at the end, so the writer is created
        // with it.
        res.setContentType(getContentType());
        try {
            Theme theme = EditThemeResolver.getEditTheme(req);
            // A new bean is built on each request from the theme manager and the resolved theme,
            // so the form shows whatever state it reports now.
            ClientTypeBean myBean = new ClientTypeBean(ManagerFactoryLocator.getManagerFactory().getThemeManager(), theme);
            ElementContainer content = new ElementContainer()
                    .addElement(getModifiedThemeInfo(theme, lang))
                    .addElement(new BR())
                    .addElement(new B().addElement("" + getLabel("client_type", lang)))
                    .addElement(new BR())
                    .addElement(new Input().setType("radio").setName("framefreeinuse").setValue("true").setChecked(myBean.isFrameFree())).addElement("" + getLabel("framefree_type", lang))
                    .addElement(new BR())
                    .addElement(new Input().setType("radio").setName("framefreeinuse").setValue("false").setChecked(!myBean.isFrameFree())).addElement("" + getLabel("frameset_type", lang) )
                    .addElement(new BR())
                    .addElement(new BR())
                    .addElement(new BR())
                    .addElement(new B().addElement("" + getLabel("client_location", lang)))
                    .addElement(new BR())
                    .addElement(new Input().setType("radio").setName("inframeset").setValue("false").setChecked(!myBean.isInFrameset())).addElement("" + getLabel("client_location_independent", lang))
                    .addElement(new BR())
                    .addElement(new Input().setType("radio").setName("inframeset").setValue("true").setChecked(myBean.isInFrameset())).addElement("" + getLabel("client_location_inframeset", lang))
                    .addElement(new BR())
                    .addElement(new BlockQuote().addElement("" + getLabel("client_nameinframeset", lang) )
                        .addElement(new BR())
                        .addElement(new Input().setType("text").setName("nameinframeset").setValue(Utils.htmlentities(myBean.getNameInFrameset())))
                        .addElement(new BR())
                        .addElement("" + getLabel("client_frameseturl", lang) )
                        .addElement(new BR())
                        .addElement(new Input().setType("text").setSize(80).setName("frameseturl").setValue(Utils.htmlentities(myBean.getFramesetURL()))))               
                    .addElement(new BR())
                    .addElement(new HR())
                    .addElement(getButtonTable(lang));
            
            Html html = new Html()
                .addElement(getHead())
                .addElement(getBody()
                    .addElement(new Form("P1407", "POST", "application/x-www-form-urlencoded")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                    .setName("form")
                    .addElement(FormToken.getTokenParameterHtml(req))
                    .addElement(getCardTable(session, 143, 1, content, "visual"))
                    .addElement(new Input()
                        .setType("hidden")
                        .setName("action")
                        .setValue(0))
                    ));

            Doctype doctype = new Doctype.Html40Transitional();

            // The doctype, the page and timestamp() are printed in that order, and then the writer
            // is closed, ending the response.
            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();

        } catch (Exception e) {
            // Any failure while building or writing the page is rethrown wrapped in
            // WorkspaceExceptionWrapper.
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        getSession(req, res, "visual", "appearance");
        Theme theme = EditThemeResolver.getEditTheme(req);
        ClientTypeBean myBean = new ClientTypeBean(ManagerFactoryLocator.getManagerFactory().getThemeManager(), theme);
        // Changes are applied only when action is present and equals "1". Any other value skips
        // straight to the redirect.
        if (req.getParameter("action") != null) {
           if (req.getParameter("action").equals("1")) {
                // FormToken.controlForm runs before any setter, so the bean is changed only after
                // that call returns.
                FormToken.controlForm(req, res);
                // "true".equals(...) turns a missing or unexpected radio value into false rather
                // than a null error. For example, a request with no framefreeinuse parameter turns
                // frame-free off.
                myBean.setFrameFree("true".equals(req.getParameter("framefreeinuse")));
                myBean.setInFrameset("true".equals(req.getParameter("inframeset")));
                // The two text fields are passed on as received, so a missing parameter reaches
                // the bean as null.
                myBean.setNameInFrameset(req.getParameter("nameinframeset"));
                myBean.setFramesetURL(req.getParameter("frameseturl"));
            }
        }
        // Redirecting after the POST sends the browser to doGet, which rereads the bean. The
        // trailing "?" only adds an empty query.
        res.sendRedirect(AdminRoot + "P1407?");
        return;
    }
}
