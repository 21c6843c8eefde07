/*
 * Serves a popup colour dialog in two passes. A request with "target" and "color" but no "show"
 * returns a frameset. Its two frames call this servlet again, with show=ColorPalette for a colour
 * applet and show=ActionBar for save and close buttons. The save script reads the colour from the
 * applet in the sibling frame named "applet", writes it to the field expression given by "target",
 * and closes the dialog. A request missing either parameter, or whose target has other characters,
 * gets a page with only the doctype, an empty html element and the timestamp.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.Applet;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Center;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Frame;
import org.apache.ecs.html.FrameSet;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.NoFrames;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Param;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Color selection dialog.
 */
public class ColorPicker extends Adminhouse
{
    public void init(ServletConfig config) throws ServletException
    {
	super.init(config);
    }


    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // POST requests are handled exactly like GET.
        doGet(req, res);
    }


    /** Main entry point */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        HttpSession session = getSession(req, res);
        // The admin language comes from the session and is used only to look up the button labels.
        String lang = (String)session.getAttribute("sse.admin.lang");
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        Html html = new Html();

        // input: target, color
        if(req.getParameter("target") != null && req.getParameter("color") != null
           && req.getParameter("target").matches("[\\w$.\\[\\]']+")) {

            String target = req.getParameter("target");
            String color = req.getParameter("color");
            Input button_save = new Input("BUTTON", "save", "   " + getLabel("save_button", lang) + "   ");
            // The applet's background colour '#EEEEEE' counts as no selection and clears the
            // field. Any other colour is written as returned. The script then focuses the field
            // and closes the whole dialog through self.parent.
            button_save.setOnClick(" var col = self.parent.applet.document.applets.ColorPalette.getColor();if(col == '#EEEEEE'){ " +
                                   target + ".value=''; }else{ " +
                                   target +  ".value = col; }" +
                                   target + ".focus(); self.parent.close();");

            Input button_close = new Input("BUTTON", "close", "   " + getLabel("close", lang) + "   ");
            button_close.setOnClick("self.parent.close();");

            // With "show" set, the response is the content of one frame. A "show" value other than
            // ColorPalette or ActionBar gives an empty grey body.
            if (req.getParameter("show") != null) { // content items for frame
                String show = req.getParameter("show");
                Body content = getBody();
                content.setBackground("");
                content.setBgColor("#EEEEEE");

                if(show.equals("ColorPalette")) {
                    // The incoming colour may use '!' in place of '#'. It is converted before
                    // being handed to the applet, so "!FF0000" reaches the applet as "#FF0000".
                    content.addElement(new Center()
                                       .addElement(new Applet().setCode("ColorPalette.class")
                                                   .setCodeBase(AppletCodebase)
                                                   .setName("ColorPalette")
                                                   .setWidth(322)
                                                   .setHeight(210)
                                                   .addElement(new Param().setName("Color").setValue(Utils.replace(color, "!", "#")))
                                                   .addElement(new Param().setName("bgColor").setValue("#EEEEEE"))));
                }

                if(show.equals("ActionBar")) {
                    content.addElement(new Form()
                                       .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                                       .addElement(new Table()
                                                   .setWidth("95%")
                                                   .setCellPadding(5)
                                                   .setCellSpacing(0)
                                                   .setBorder(0)
                                                   .addElement(new TR()
                                                               .addElement(new TD()
                                                                           .setAlign("right")
                                                                           .addElement(button_save)
                                                                           .addElement("&#160;")
                                                                           .addElement(button_close)))));
                }
                html.addElement(getHead()).addElement(content);

            } else { // frameset

                // The palette frame takes the remaining height and the action bar a fixed 65
                // pixels. Both frames get target and color again, URL-encoded as UTF-8. The
                // palette frame must stay named "applet" because the save script reaches the
                // applet through that name.
                FrameSet frameset = new FrameSet().setRows("*,65")
                    .addElement(new Frame().setName("applet")
                                .setSrc(AdminRoot + "ColorPicker?show=ColorPalette&target=" + URLEncoder.encode(target, "UTF-8") + "&color=" + URLEncoder.encode(color, "UTF-8"))
                                .setMarginWidth("0").setMarginHeight("0")
                                .setScrolling("no")
                                .setFrameBorder(false)
                                .setNoResize(true))
                    .addElement(new Frame().setName("main")
                                .setSrc(AdminRoot + "ColorPicker?show=ActionBar&target=" + URLEncoder.encode(target, "UTF-8") + "&color=" + URLEncoder.encode(color, "UTF-8"))
                                .setMarginWidth("0")
                                .setMarginHeight("0")
                                .setScrolling("no")
                                .setFrameBorder(false)
                                .setNoResize(true));
                frameset.addAttribute("border", "0");

                // Fallback content, shown only by browsers that cannot display the frameset.
                NoFrames noframes = new NoFrames()
                    .addElement(new Body()
                                .setBgColor("#FFFFFF")
                                .setText("#000000")
                                .addElement(new B()
                                            .addElement("Acme Administration Interface"))
                                .addElement(new P())
                                .addElement("Your browser ain't able to handle frames. Please update your browser!"));
                html.addElement(getHead()).addElement(frameset).addElement(noframes);
            }
        }

        // Every branch ends here, including the empty-page case. The writer is closed after the
        // timestamp, so nothing else is appended to the response.
        Doctype doctype = new Doctype.Html40Transitional();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }
}
