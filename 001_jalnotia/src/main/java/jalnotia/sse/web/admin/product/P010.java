/*
 * Serves the admin product screen as nested HTML framesets, choosing which frameset to render from
 * the query parameters. A request with neither "top" nor "bottom" gets the outer frameset, whose
 * two rows load this same servlet again with top=true and bottom=true. Those two requests each
 * return a two-column frameset: the top row holds the group-button page and the product-button
 * page, and the bottom row holds the group tree and the product list. The public static frame
 * names are shared with other pages, which build JavaScript frame paths such as
 * "parent.parent.lower.prodinfo" from them, so renaming a value moves every such path.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Frame;
import org.apache.ecs.html.FrameSet;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.NoFrames;
import org.apache.ecs.html.P;

import jalnotia.sse.Adminhouse;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Main application frame.
 */
public class P010 extends Adminhouse {

  /**
   * Each name is written into a frame's name attribute below; scripts in other frames reach that
   * frame through it.
   */
  public static String GROUP_FRAME_NAME = "prodtree";
  public static String GROUP_BUTTON_FRAME_NAME = "groupbuttons";
  public static String PRODUCT_FRAME_NAME = "prodinfo";
  public static String BUTTON_FRAME_NAME = "prodbuttons";

  /**
   * Row frame names of the outer frameset; the column framesets load inside these rows.
   */
  public static String BOTTOM = "lower";
  public static String TOP = "upper";

  public void init (ServletConfig config) throws ServletException {
    super.init (config);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    getSession (req, res, null, "product");

    try {
      FrameSet frameset;
      // When both parameters are present, the "top" check below wins and the button row is
      // rendered.
      if (req.getParameter ("top") != null || req.getParameter ("bottom") != null ) {
        // Buttons
        if (req.getParameter ("top") != null) {
          // Group buttons
          frameset = new FrameSet ()
            .setCols ("337,1*")
            .addElement (new Frame ()
                .setName (GROUP_BUTTON_FRAME_NAME)
                .setSrc (AdminRoot + "P019")
                .setMarginWidth("0").setMarginHeight("0")
                .setScrolling ("no").setFrameBorder(false))
            .addElement (new Frame ()
                .setName (BUTTON_FRAME_NAME)
                .setSrc (AdminRoot + "P011")
                .setMarginWidth ("0").setMarginHeight ("0")
                .setScrolling ("no").setFrameBorder (true));
          // These attributes are added by name rather than through setters so the inner framesets
          // show a 1-pixel divider between their columns.
          frameset.addAttribute ("border", "1");
          frameset.addAttribute ("frameborder", "yes");
          frameset.addAttribute ("framespacing", "1");
        } else {
          // Left column is 337 pixels wide, matching the button row above, so the tree lines up
          // under the group buttons.
          frameset = new FrameSet ()
            .setCols ("337,1*")
            .addElement (new Frame ()
                .setName (GROUP_FRAME_NAME)
                .setSrc (AdminRoot + "P013")
                .setMarginWidth ("0").setMarginHeight ("0")
                .setScrolling ("auto").setFrameBorder (false))
            .addElement (new Frame ()
                .setName (PRODUCT_FRAME_NAME)
                .setSrc (AdminRoot + "ProductListFrame")
                .setScrolling ("YES")
                .setFrameBorder (true));
          frameset.addAttribute ("border", "1");
          frameset.addAttribute ("frameborder", "yes");
          frameset.addAttribute ("framespacing", "1");
        }
      } else {
        // Bottom/top frames
        frameset = new FrameSet ()
          .setRows ("100,1*")
          .addElement (new Frame ()
              .setName (TOP)
              .setSrc (AdminRoot + "P010?top=true")
              .setMarginWidth ("0").setMarginHeight ("0")
              .setScrolling ("no")
              .setFrameBorder (false))
          .addElement (new Frame ()
              .setName (BOTTOM)
              .setSrc (AdminRoot + "P010?bottom=true")
              .setMarginWidth ("0").setMarginHeight ("0")
              .setScrolling ("auto")
              .setFrameBorder (false));
        // The outer frameset is borderless, unlike the inner ones, so only the column dividers are
        // visible.
        frameset.addAttribute ("border", "0");
        frameset.addAttribute ("frameborder", "0");
        frameset.addAttribute ("framespacing", "0");
      }

      // Rendered only by browsers that cannot show frames.
      NoFrames noframes = new NoFrames ()
          .addElement (new Body ()
              .setBgColor ("#FFFFFF")
              .setText ("#000000")
              .addElement (new B ()
                  .addElement ("Jalnotia Administration Interface"))
                  .addElement (new P ())
                  .addElement ("Your browser ain't able to handle frames. Please update your browser!"));

      Html html = new Html ()
          .addElement (getHead ())
          .addElement (frameset)
          .addElement (noframes);

      res.setContentType (getContentType ());
      PrintWriter out = res.getWriter ();

      // The doctype must be printed before the html element, and the timestamp is appended after
      // the closing tag.
      Doctype doctype = new Doctype.Html40Transitional ();
      out.println (doctype.toString ());
      out.println (html.toString ());
      out.println (timestamp ());

      out.flush ();
      out.close ();
    } catch (Exception e) {
      // Any failure while building or writing the page is rethrown wrapped.
      throw new WorkspaceExceptionWrapper (e);
    }
  }

  public void doPost (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    // A POST is answered by a redirect to GET with no parameters, so the outer frameset is rebuilt
    // and any posted data is dropped.
    res.sendRedirect (AdminRoot + "P010?");
  }

  public void destroy () {
    super.destroy ();
  }
}
