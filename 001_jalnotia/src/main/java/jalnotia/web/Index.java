/*
 * A servlet that renders the workspace's top-level frameset: a fixed 41-pixel "nav" frame showing
 * the Nav servlet for a module, and a "main" frame below it. The path info after the servlet,
 * "/module" or "/module/rest", selects the module and the main frame's URL. The database name from
 * the session is put into the page title, and a no-frames body asks the user to update the
 * browser.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Frame;
import org.apache.ecs.html.FrameSet;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.NoFrames;
import org.apache.ecs.html.P;

import jalnotia.sse.Adminhouse;

public class Index
    extends Adminhouse {


  public Index() {
  }

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }


  public void doGet (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {

    HttpSession session = getSession(req, res);
    String db = (String)session.getAttribute("sse.admin.database");

    res.setContentType( getContentType() );
    PrintWriter out = res.getWriter();

    String pathInfo = req.getPathInfo();
    String module = null, mainUrl = null;

    // With no path info, the module is "main" and the main frame opens WorkspaceMain.
    if(pathInfo == null || pathInfo.length() == 0) {

      // well, we found nothing. Let's open the the workspace main
      module = "main";
      mainUrl = AdminRoot + "WorkspaceMain";

    }
    else
    {
      // The module is the segment after the first '/', up to the next '/' or the end. If the path
      // has no '/', indexOf returns -1 and start becomes 0.
      int start = pathInfo.indexOf("/")+1;
      int end = pathInfo.indexOf("/", start);
      if(end == -1) { end = pathInfo.length(); }
      module = pathInfo.substring(start, end);

      // Anything after the module segment is used as a servlet path under AdminRoot, with the
      // original query string kept. For example, "/orders/Search" with query "x=1" gives module
      // "orders" and main URL AdminRoot + "Search?x=1".
      if(end < pathInfo.length()) {
        mainUrl = AdminRoot + pathInfo.substring(end + 1);
        if(req.getQueryString() != null)
        { mainUrl += "?" + req.getQueryString(); }
      } else {
        // For a bare "/module", a URL stored in the session under "sws.module_url." plus the
        // module name takes precedence. Otherwise the main frame opens Main?module= with that
        // module.
        String moduleUrl = (String)session.getAttribute( "sws.module_url." + module);
        if(moduleUrl != null) { mainUrl = moduleUrl; }
        else {
          mainUrl = AdminRoot + "Main?" + "module=" + module;
        }
      }

    }


    FrameSet frameset = new FrameSet()
        .setRows("41,*")
        .addElement(new Frame()
                    .setName("nav")
                    .setSrc(AdminRoot + "Nav?module=" + module)
                    .setMarginWidth("0")
                    .setMarginHeight("0")
                    .setScrolling("no")
                    .setFrameBorder(false)
                    .setNoResize(true)
                    )
        .addElement(new Frame()
                    .setName("main")
                    .setSrc(mainUrl)
                    .setMarginWidth("0")
                    .setMarginHeight("0")
                    .setScrolling("auto")
                    .setFrameBorder(false)
                    .setNoResize(true)
                    );

    // The border attribute is set directly on the element, outside the FrameSet setters used
    // above.
    frameset.addAttribute("border", "0");

    NoFrames noframes = new NoFrames()
        .addElement(new Body()
                    .setBgColor("#FFFFFF")
                    .setText("#000000")
                    .addElement(new B().addElement("Jalnotia Workspace"))
                    .addElement(new P())
                    .addElement("Your browser can't handle frames. Please update your browser!")
                    );

    Html html = new Html()
        .addElement(getHead("Jalnotia Workspace - " + db))
        .addElement(frameset)
        .addElement(noframes);

    Doctype doctype = new Doctype.Html40Frameset();
    out.println(doctype.toString());
    out.println(html.toString());
    out.println( timestamp() );
    out.flush();
    out.close();

  }

  public void destroy() {
    super.destroy();
  }
}
