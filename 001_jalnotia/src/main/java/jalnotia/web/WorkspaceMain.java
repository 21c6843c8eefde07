/*
 * Renders the workspace start page: the build's compile date in the admin's language, a link that
 * toggles a feedback form, and the form itself. Everything sits inside one HTML form that posts to
 * an external feedback script in a new window. Because of that, the visible fields and the hidden
 * build and browser fields are sent together. The page is built as an ECS element tree and written
 * out in one pass after the doctype.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.sse.Adminhouse;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;

public class WorkspaceMain extends Adminhouse {


    /**
     * Reads the admin language from the session and uses it for every label and for the date
     * locale. The session must hold that attribute, since it is dereferenced without a check.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        HttpSession session = getSession(req, res);
        String lang = (String) session.getAttribute("sse.admin.lang");
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        Body body = getBody();

        // 3 == DateFormat.SHORT
        DateFormat timeformatter;
        // English maps to the UK locale, which gives day-first dates; any other code is passed to
        // Locale as it is.
        Locale loc = lang.equals("en") ? Locale.UK : new Locale(lang);
        timeformatter = DateFormat.getDateInstance(3, loc);

        ElementContainer content = new ElementContainer()
                .addElement(getLabel("published", lang) + " " + timeformatter.format(BuildConstants.getCompileTime())).addElement(
                new BR()).addElement(new BR());

        // The link points to the other state. Without the feedback parameter the link adds it;
        // with it, the link returns to the bare page. So the same label toggles the form on and
        // off.
        if (req.getParameter("feedback") == null) {
            content.addElement(new A().setHref("?feedback=true").addElement("" + getLabel("contact_us", lang)));
        } else {
            content.addElement(new A().setHref("?").addElement("" + getLabel("contact_us", lang)));
        }
        // These field names are what the feedback script receives. They are posted along with the
        // hidden fields because content ends up inside the outer form through the card table.
        if (req.getParameter("feedback") != null) {
            content.addElement(new Table()
                    .addElement(new TR().addElement(new TD().addElement("" + getLabel("send_form_to_contact", lang))))
                    .addElement(new TR().addElement(new TD().addElement(new B("" + getLabel("your_name", lang))).addElement(new BR()).addElement(
                            new Input("TEXT", "name", ""))))
                    .addElement(new TR().addElement(new TD().addElement(new B("" + getLabel("your_email", lang))).addElement(new BR()).addElement(
                            new Input("TEXT", "hidden.from", ""))))
                    .addElement(new TR().addElement(new TD().addElement(new B("" + getLabel("feedback", lang))).addElement(new BR()).addElement(
                            new TextArea("description", 10, 70))))
                    .addElement(new TR().addElement(new TD().setAlign("right").addElement(
                            new Input("SUBMIT", "send", "" + getLabel("send", lang))).addElement("&#160;")
                            .addElement(new Input("RESET", "reset", "" + getLabel("clear", lang))))));
            // The onload hook runs setInfo, which copies the user agent into the hidden browser
            // field. The hook is set only when the feedback form is shown.
            body.setOnLoad("setInfo(); cleanForm();");
        }


        // setInfo addresses document.forms[0], so this form has to stay the first form on the
        // page. The browser field keeps its fallback text when scripts do not run.
        Html html = new Html().addElement(
                getHead().addElement(
                        new Script().setLanguage("JavaScript").addElement(
                                "function setInfo(){\n"
                                        + "  document.forms[0].browser.value=navigator.userAgent;\n"
                                        + "}"))).addElement(
                body.addElement(
                        new Form("http://www1.vendor.example/cgi-bin/workspace_feedback.cgi",
                                "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                                .setTarget("_blank").addElement(
                                new Input("HIDDEN", "hidden.header", "Workspace feedback report")).addElement(
                                new Input("HIDDEN", "workspace.version", "" + BuildConstants.getProductName())).addElement(
                                new Input("HIDDEN", "workspace.build", "" + BuildConstants.getProductBuildNumber())).addElement(
                                new Input("HIDDEN", "workspace.compiledate", "" + BuildConstants.getCompileTime())).addElement(
                                new Input("HIDDEN", "browser", "(Javascript not enabled)")).addElement(
                                getCardTable(session, 0, 1, content, "main"))));


        Doctype doctype = new Doctype.Html40Transitional();

        // The doctype, the markup and the trailing timestamp are printed in that order. The writer
        // is then flushed and closed, which ends the response.
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());

        out.flush();
        out.close();
    }

}
