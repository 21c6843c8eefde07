/*
 * Servlet for a popup listing the products the admin has selected elsewhere. doGet reads product
 * and group ids from the Product_IDS and Product_Group_IDS cookies and loads them in pairs through
 * ProductListFrame.loadPairs. It prints one table row for each loaded product. Each row links to
 * its group in the opener's group frame through directOpen, and its colours show whether the
 * product is visible. The table ends with a close button, and POST is redirected to GET.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Prints out the selected products.
 */
public class P020 extends Adminhouse {

   /**
    * Constants defining colors, that are used in the page
    */
   private static final String HEADER_TEXT_COLOR    = "#006600";
   /**
    * Cell background for products whose isVisible() is true.
    */
   private static final String VISIBLE_PRODUCT_COLOR = "#BCD2EE";
   /**
    * Cell background for products whose isVisible() is false.
    */
   private static final String HIDDEN_PRODUCT_COLOR  = "#A6B0BD";
   /**
    * Text colour used together with VISIBLE_PRODUCT_COLOR.
    */
   private static final String VISIBLE_PRODUCT_TEXT_COLOR = "#000000";
   /**
    * Text colour used together with HIDDEN_PRODUCT_COLOR.
    */
   private static final String HIDDEN_PRODUCT_TEXT_COLOR = "#EEEEEE";



   /**
    * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
    */
   public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

      HttpSession session = getSession( req, res, null, "product" );

      // lang selects the header and button labels.
      String lang = (String)session.getAttribute( "sse.admin.lang" );
      
      try  {
      
      Head head = getHead();

      // Prepare header for table
      Table products = new Table().setCellSpacing(1).setCellPadding(0).setBorder(0).setAlign("center")
         .addElement(
            new TR().addElement(new TH().setAlign("left").addElement( new Font().setColor(HEADER_TEXT_COLOR).addElement("&#160;") ))
                    .addElement(new TH().setAlign("left").addElement( new Font().setColor(HEADER_TEXT_COLOR).addElement(getLabel("productgroup_path", lang)) ))
                    .addElement(new TH().setAlign("left").addElement( new Font().setColor(HEADER_TEXT_COLOR).addElement(getLabel("product_number", lang)) ))
                    .addElement(new TH().setAlign("left").addElement( new Font().setColor(HEADER_TEXT_COLOR).addElement(getLabel("product_name", lang)) ))
         );

      // Get cookie 
      Cookie [] cookies = req.getCookies(); 
      // Both cookies are found by exact name in a single pass; if a name occurs more than once,
      // the last occurrence wins.
      Cookie prodCookie = null, prodGroupCookie = null;
      
      if (cookies != null) {
         for (int i = 0; i < cookies.length; i++ )  {
            if (cookies[i].getName().equals( "Product_IDS" ) )
               prodCookie = cookies[i];
            if (cookies[i].getName().equals( "Product_Group_IDS" ) )
               prodGroupCookie = cookies[i];
         }
      }
      
      // Without a non-empty Product_IDS cookie, the table contains only its header and the close
      // row.
      if( prodCookie != null && prodCookie.getValue() != null && prodCookie.getValue().length() > 0 ) {

         // 'Split' them cookies!
         String[] prods = Utils.split( prodCookie.getValue(), "--" );
         // Product_Group_IDS is read whenever Product_IDS has a value. Both values are split on
         // the separator --, and the two arrays are passed to loadPairs together.
         String[] grops = Utils.split( prodGroupCookie.getValue(), "--" );

         ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();

         // load products and groups and insert them to the list
         Map pairs = ProductListFrame.loadPairs(prods, grops, pSession);
         
         
         // Rows follow the iteration order of the map returned by loadPairs.
         Iterator iter = pairs.entrySet().iterator();
         while (iter.hasNext()){
            // Each entry pairs a Product key with a ProductGroup value, and the code below handles
            // null for both.
            Map.Entry entry = (Map.Entry)iter.next();
            Product product = (Product)entry.getKey();
            ProductGroup group = (ProductGroup)entry.getValue();
            
            // An entry whose product is null produces no row.
            if (product != null) {  
            
               // With no group, every link in the row points to # and does nothing in the opener.
               String href = "#";                 
               if (group != null){
                  // For group id 7, the link runs directOpen(7) in the opener's group frame, so
                  // the group opens in the window that launched this popup.
                  href = "javascript: opener.parent." + P010.GROUP_FRAME_NAME + ".directOpen("+ group.getId() +");";
               }

               // The folder icon is always drawn closed and shares the row's link.
               A prodFolder = new A().setHref(href).addElement(
                  new IMG().setBorder( 0 )
                          .setSrc( HtmlRoot + "pics/icon_folder_close.gif" )
                          .setAlt( getLabel("directory_status.close", lang) +"")
                  );
                                 
   
               
               // Visibility selects both colours together: visible products use the VISIBLE_ pair
               // and hidden products the HIDDEN_ pair.
               String bgColor = product.isVisible() ? VISIBLE_PRODUCT_COLOR : HIDDEN_PRODUCT_COLOR;
               String textColor = product.isVisible() ? VISIBLE_PRODUCT_TEXT_COLOR : HIDDEN_PRODUCT_TEXT_COLOR;
               
               // products is built at the top of the method and never reassigned, so rows are
               // always added.
               if ( products != null ) {
                  // Four cells: the folder icon, the group path (empty when there is no group),
                  // the item code and the product name. Each text has null turned into an empty
                  // string and is escaped with htmlentities, and all three text cells carry the
                  // same link.
                  products.addElement(
                     new TR().addElement(
                        new TD().addElement(prodFolder).setClass("highlight")
                     )
                     .addElement(
                        new TD()
                           .addElement(new Font().setColor(textColor).addElement( new A().setHref(href).addElement(group != null ? Utils.htmlentities(""+TextUtils.getNullAsEmpty(group.getPath())) : "")))
                           .setBgColor(bgColor)
                     )
                     .addElement(
                        new TD()
                           .addElement(new Font().setColor(textColor).addElement(new A().setHref(href).addElement(Utils.htmlentities(""+TextUtils.getNullAsEmpty(product.getItemCode())))))
                           .setBgColor(bgColor)
                     )
                     .addElement(
                        new TD()
                           .addElement(new Font().setColor(textColor).addElement(new A().setHref(href).addElement(Utils.htmlentities(""+TextUtils.getNullAsEmpty(product.getName())))))
                           .setBgColor(bgColor)
                     )
                  );
               }
            }
         }
      } 
      
      // The close button only closes this popup window.
      Input close = new Input().setType( "button" ).setValue("" + getLabel( "close", lang ));
      close.setOnClick("self.close();" );


      if (products != null)  {
         
         // The close button is appended as the last row of the table.
         products.addElement(
            new TR().addElement(
               new TD().setColSpan(3).setAlign("center").addElement(close)
            )
         );
   
         
         ElementContainer content = new ElementContainer().addElement(products);

         // The form has no action and no submit control; it only wraps the card table.
         Html html = new Html().addElement( head ).
               addElement(getBody().setBackground("")).
               addElement( new Form().setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).addElement( getCardTable( session, 20, 1, null, content, "product", "98%" ) ));

         // Tiedan tuloutus
         Doctype doctype = new Doctype.Html40Transitional();
         // Writes the content type, then the doctype, the page and the timestamp, and closes the
         // writer.
         res.setContentType( getContentType() );
         PrintWriter out = res.getWriter();
         out.println( doctype.toString() );
         out.println( html.toString() );
         out.println( timestamp() );
         out.flush();
         out.close();
      }

      }
      catch (Exception e) {
         // Any exception while reading cookies, loading pairs or rendering is rethrown wrapped in
         // WorkspaceExceptionWrapper.
         throw( new WorkspaceExceptionWrapper(e) );
      }

   }
   

   
   /**
    * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
    */
   public void doPost( HttpServletRequest req, HttpServletResponse res )
         throws ServletException, IOException {

      // POST carries no data here; it is redirected to a GET of the same page, which reads the
      // cookies again.
      res.sendRedirect( AdminRoot + "P020?" );

   }



}
