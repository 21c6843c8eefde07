/*
 * Servlet that renders the command bar of the product group management frames. The bar holds a
 * title, buttons for new, delete, modify, cut, copy, paste and a new tree, an optional clipboard
 * line and a separator row. Each button only runs a JavaScript function in the group frame reached
 * through parent.parent, so the group operations themselves happen in that frame. When the page is
 * requested with action=cut or action=copy and a folder id, doGet loads that group and shows its
 * shortened name as the clipboard contents. POST requests are redirected back to a plain GET.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Style;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.util.Utils;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Displays the command buttons for product group frame.
 */
public class P019 extends Adminhouse {


   /**
    * Constructor
    */
   public P019() {
   }



   /**
    * @param config Servlet configuration
    */
   public void init( ServletConfig config ) throws ServletException {
      // Only delegates to the Adminhouse initialisation.
      super.init( config );
   }



   /**
    * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
    */
   public void doGet(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {

      HttpSession session = getSession(req, res, null, "product");

      // lang selects every label and button text on the page.
      String lang = (String)session.getAttribute( "sse.admin.lang" );
      
      try  {

      // clipBoard stays null unless a cut or copy of a loaded group was requested; when set, it
      // becomes the third row of the table.
      TR clipBoard = null;

      // Create 'clipboard' ------------------------------------------------------------------------------
      // Check url-parameters to see if admin wants to add something to clipboard and
      // create TR-element by 'clipboard', if admin 'haz' added something to it
      
      String action = req.getParameter("action");
      // Any other action value, or none at all, leaves the clipboard row out, so reloading without
      // parameters hides it.
      if (action != null && (action.equals("cut") || action.equals("copy") )) {
         
         ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
         // folder must be a numeric group id. A missing or non-numeric value throws
         // NumberFormatException, which the outer catch wraps.
         ProductGroup group = pSession.loadGroup( new Long(req.getParameter("folder")) ); 
         
         if (group != null){
            String description = action;
            // The label chosen here is placed before the quoted, shortened folder name in the
            // clipboard row.
            if (action.equals("cut")){
               description = getLabel("cut_folder_is", lang);
            } else if (action.equals("copy")){
               description = getLabel("copy_folder_is", lang);
            }

            // The name is cut to 15 characters and then escaped. "..." is always appended, even to
            // shorter names. For example, "Garden tools and supplies" shows as 'Garden tools
            // an...'.
            String folder = group.getName();
            if (folder.length() > 15){
               folder = folder.substring(0,15);
            }
            // Truncation happens before escaping, so an entity produced by htmlentities is never
            // cut in half.
            folder = Utils.htmlentities( folder );
            
            clipBoard = new TR().addElement(
                  new TD().addElement(description)
                          .addElement("'"+ folder +"...'")
                          .setClass("smalltext"));
         }
      }
      
      

      ElementContainer content = new ElementContainer();
      
      // The rows are, in order: the bold title, the button table, the clipboard row, and a row
      // whose pm_menuline.gif background draws a separator, with a non-breaking space as content.
      content.addElement(new Table()
            .setCellSpacing(0).setCellPadding(0).setBorder(0).setAlign("left")
            .addElement(
               new TR().addElement(
                  new TD().addElement(new B().addElement(getLabel("group_management", lang)))
                              .setClass("text")
               )
            )
            .addElement(new TR().addElement(new TD().addElement( printActionButtons(lang) )))
            .addElement(clipBoard)
            .addElement(
               new TR().addElement(new TD()
                  .setBackground(HtmlRoot + "pics/pm_menuline.gif" )
                  .addElement("&#160;")
               )
            )                        
         );
      


      // Create page --
      Html html = new Html().addElement( getHead().addElement(new Style(). addElement( "body{ background-color: #EEEEEE; background-image: none; }" ) ) ).
            addElement(getBody().addElement(content).setBackground(HtmlRoot
            + "pics/pm_menubg.gif").setBgColor("#EEEEEE") );


      // Tiedan tuloutus --
      Doctype doctype = new Doctype.Html40Transitional();
      // Writes the content type, then the doctype, the page and the timestamp, and closes the
      // writer.
      res.setContentType(getContentType());
      PrintWriter out = res.getWriter();
      out.println(doctype.toString());
      out.println( html.toString() );
      out.println( timestamp() );
      out.flush();
      out.close();
      
      }
      catch (Exception e) {
         // Failures while loading the group or rendering are rethrown wrapped in
         // WorkspaceExceptionWrapper.
         throw( new WorkspaceExceptionWrapper(e) );
      }

   }



   /**
    * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {

      // The redirect goes to the same servlet with an empty query, which renders without any
      // clipboard row.
      res.sendRedirect(AdminRoot + "P019?");
   }



   /**
    * Release resources when servlet is destroyed
    */
   public void destroy() {
      // Only delegates to the Adminhouse cleanup.
      super.destroy();
   }


   /**
    * Creates product grouping command buttons.
    */
   private Table printActionButtons( String lang ) {

      // Prefix for every button action. The group frame is reached from this frame through two
      // parent levels and the P010 BOTTOM frame, so the new button runs this prefix followed by
      // add();.
      String groupFrame = "parent.parent." + P010.BOTTOM + "." + P010.GROUP_FRAME_NAME + ".";

      // Two rows of three buttons, then a row with the new-tree button spanning all three columns
      // on the right. Cut and copy both call setAction, each passing its own name, so the group
      // frame receives which one was chosen.
      Table buttons = new Table()
            .setWidth("100%").setBorder(0).setCellPadding(0).setCellSpacing(0).setAlign("left")
            .addElement(
               new TR().addElement(
                  new TD().addElement(makeButton("new", "new", groupFrame +"add();", lang, 18, 10))
               )
               .addElement(
                  new TD().addElement(makeButton("delete", "delete", groupFrame +"remove();", lang, 18, 10))
               )
               .addElement(
                  new TD().addElement(makeButton("modify", "modify", groupFrame +"modify();", lang, 18, 14))
               )
            )
            .addElement(
               new TR().addElement(
                     new TD().addElement(makeButton("cut", "cut", groupFrame +"setAction('"+ "cut"  +"');", lang, 18, 13))
               )
               .addElement(
                  new TD().addElement(makeButton("copy", "copy", groupFrame +"setAction('"+ "copy" +"');", lang, 18, 13))
               )
               .addElement(
                  new TD().addElement(makeButton("paste", "paste", groupFrame +"paste();", lang, 18, 13))
               )
            )
            .addElement(
                  new TR().addElement(
                     new TD().setColSpan(3).setAlign("right").addElement(makeButton("new_tree", "new", groupFrame +"addRoot();", lang, 18, 10))
                  )
            );
      
      return buttons;
   }



   /**
    * Creates Buttons that are used in groupmanagement-frame (to manage groups).
    */
   private Button makeButton( String name, String icon, String action, String lang, int width, int height){
      
      // icon and name are separate so buttons can share an icon: new_tree uses pics/new_icon.gif
      // but looks up the label key new_tree_button.
      String iconUrl = HtmlRoot + "pics/" + icon + "_icon.gif";

      // desc serves as alt text, visible button text and status-bar text.
      String desc = getLabel(name+"_button", lang);
      
      Button returnButton = new Button();
      returnButton.setOnClick("javascript:"+ action);
      
      returnButton.addElement( new IMG().setSrc( iconUrl )
            .setName( name )
            .setBorder( 0 )
            .setAlt( desc )
            .setAlign("left")
            .setWidth(width)
            .setHeight(height)
            );
      returnButton.addElement(desc);
      // Hovering shows the label in the window status bar, and leaving clears it.
      returnButton.setOnMouseOver("window.status='"+desc+"'; return true;");
      returnButton.setOnMouseOut("window.status=''; return true;");

      // productButton is the CSS class shared by all these buttons.
      returnButton.setClass("productButton");

      return returnButton;

   }

}
