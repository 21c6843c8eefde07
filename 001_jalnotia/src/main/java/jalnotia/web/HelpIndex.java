/*
 * A servlet that renders the manual as a frameset: a static top bar, a contents frame on the left
 * and the manual page on the right. The manual language comes from the "manual_language_code"
 * label for the admin language, falling back to the admin language itself. The target parameter,
 * "file" or "file#anchor", defaults to introduction.html. It is split so the left frame jumps to
 * the matching contents entry and the right frame opens the file at that anchor.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Frame;
import org.apache.ecs.html.FrameSet;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.NoFrames;
import org.apache.ecs.html.Title;

import jalnotia.sse.Adminhouse;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;

public class HelpIndex extends Adminhouse
    implements ParameterInitializer
{


  /* params for parameterManager */
  public static final String TARGET = "target";


  public HelpIndex() {
  }

  public void initParameters(ParameterManager pm) {
    pm.addParameter(TARGET, 0);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res )
      throws ServletException, IOException
  {
    ParameterManager parameters = new ParameterManager(this, req);
    HttpSession session = getSession(req, res);

    String lang = (String)session.getAttribute( "sse.admin.lang" ) ;
    // A null label means no separate manual language is configured, so the help directory then
    // uses the admin language.
    String manual_lang = getLabel("manual_language_code", lang);

    // if there is no label for help language, we use the same
    // langage as the admin program
    if(manual_lang == null) {
      manual_lang = lang;
    }


    res.setContentType( getContentType() );
    PrintWriter out = res.getWriter();


    String target = "introduction.html";

    String file = "", anchor = "";
    // A target is used only if it was given and ParameterManager did not mark it illegal;
    // otherwise introduction.html is shown.
    if (parameters.wasGiven(TARGET)
        && !parameters.wasIllegal(TARGET)) {
      target = parameters.getString(TARGET);
    }

      // get the file and anchor from the target
      int index = target.indexOf("#");
      int endIndex = target.length();

      // Splits at the first '#'. For example, "setup.html#users" gives file "setup.html" and
      // anchor "users". Without '#', the anchor stays empty.
      if(index >=0 ) {
        file = target.substring(0, index);
        anchor = target.substring(index + 1, endIndex);
      } else {
        file = target;
      }


    // The language code is upper-cased to name the directory, e.g. "de" gives help/DE/.
    String helpRoot = HtmlRoot + "help/" + manual_lang.toUpperCase() + "/";

    // With "setup.html#users", the left frame loads content.html#setup.html_manual_users and the
    // main frame loads setup.html#manual_users. An empty anchor still yields "#manual_" and
    // "_manual_" fragments.
    FrameSet frameSet = new FrameSet()
        .setRows("112,553*")
        .setCols("*")
        .addElement(new Frame()
                    .setFrameBorder(false)
                    .setName("man_top")
                    .setScrolling("NO")
                    .setNoResize(true)
                    .setSrc(helpRoot + "static/top.html")
                    .setMarginWidth("0")
                    .setMarginHeight("0"))
        .addElement(new FrameSet()
                    .setCols("323,684*")
                    .setRows("*")
                    .addElement(new Frame()
                                .setFrameBorder(true)
                                .setName("man_left")
                                .setScrolling("YES")
                                .setSrc(helpRoot + "content.html#" + file + "_manual_" + anchor)
                                )
                    .addElement(new Frame()
                                .setFrameBorder(false)
                                .setName("man_main")
                                .setSrc(helpRoot + file + "#manual_" + anchor)
                                ));


    Html html = new Html()
                .addElement(new Head()
                            .addElement( new Title(getLabel("manual", lang)) )
                            )
                .addElement(frameSet)
                .addElement(new NoFrames()
                            .addElement(new Body().setBgColor("#FFFFFF")));

    Doctype doctype = new Doctype.Html40Frameset();
    out.println(doctype.toString());
    out.println(html.toString());
    out.println( timestamp() );
    out.flush();
    out.close();
  }

}
