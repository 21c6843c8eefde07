/*
 * Servlet that edits one product group in a popup window. doGet loads the group named by the
 * group_id parameter and renders an editing form through printModifyGroup. doPost reads that form
 * back, saves the group and scripts the opener window to refresh. The form posts to P016 itself,
 * carrying the group id in a hidden ID field and a form token that doPost checks before it reads
 * anything else. Both handlers get a ProductSession from the manager factory on each request, and
 * they show the invalid_group_id label instead of a form when the id cannot be used.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.NonUniqueGroupPathException;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.ShopEngine;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Allows admin to modify product groups.
 */
public class P016 extends Adminhouse {

   /**
    * Constructor
    */
   public P016() {
   }


   /**
    * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
    */
   public void doGet(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
      
      HttpSession session = getSession(req, res);

      // database is passed on to printModifyGroup, where it selects the shop client URL for the
      // direct link; lang selects the language of every label through getLabel.
      String database = (String)session.getAttribute( "sse.admin.database" );
      String lang     = (String)session.getAttribute( "sse.admin.lang" );

      // The ProductSession is fetched anew on each request and is used here only to load the
      // group.
      ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
      
      // error is 1 when the group cannot be shown and 0 otherwise; it decides which content is
      // rendered below.
      int error = 0;
      ProductGroup group = null;
      
      try  {
         // new Long throws NumberFormatException for a missing parameter as well as for
         // non-numeric text such as "abc", so both end in the invalid-id message.
         group = pSession.loadGroup( new Long(req.getParameter("group_id")) ); 
      }
      catch(NumberFormatException e){
         error = 1;
      }
      
      // A null result from loadGroup is treated the same as an unparsable id.
      if (group == null){
         error = 1;
      }

      Element content = null;

      if (error==0)
      {
         // The rows returned by printModifyGroup are placed in a full-width borderless table, and
         // the form around them is added further down.
         content = new ElementContainer().addElement("").addElement(
            new Table().setWidth("100%").setBorder(0).setCellSpacing(0).setCellPadding(0)
            .addElement (printModifyGroup( lang, group, database, session))
            );
      }
      else
      {
         // The error content has no input fields and shows only the invalid_group_id label inside
         // the card.
         content = new ElementContainer().addElement(
            new Table().addElement(
               new TR().addElement(
                  new TD().
                     addElement(new BR()).
                     addElement(getLabel("invalid_group_id", lang)).
                     addElement(new BR())
                  )
               )
            );
      }

      // The head gets the script from getTinyMCEScript(true), and the body gets a POST form named
      // P016. That name must stay P016 because the save button submits the form through
      // document.P016.submit(). The token field added here is what FormToken.controlForm checks in
      // doPost.
      Html html = new Html().addElement(getHead().addElement(getTinyMCEScript(true))).
            addElement(getBody().addElement(
               new Form( "P016", "POST", "application/x-www-form-urlencoded")
               .setName("P016")
               .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
               .addElement(FormToken.getTokenParameterHtml(req))  //Adds FormToken to form.
               .addElement(getCardTable( session, 16, 1, content, "product" ))
               )
             );

      //Tiedan tuloutus
      Doctype doctype = new Doctype.Html40Transitional();
      // Writes the content type, then the doctype, the page and the timestamp() text, and finally
      // closes the writer.
      res.setContentType(getContentType());
      PrintWriter out = res.getWriter();
      out.println(doctype.toString());
      out.println( html.toString() );
      out.println( timestamp() );
      out.flush();
      out.close();

   }



   /**
    * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {

      HttpSession session = getSession(req, res);
      // controlForm runs before any parameter is read or any change is saved, so the token written
      // into the doGet form is checked first.
      FormToken.controlForm(req, res);

      String lang = (String)session.getAttribute( "sse.admin.lang" );
      
      try  {
   
         ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
         // errorLabel is set only when the new name raises NonUniqueGroupPathException. In that
         // case the other fields are still saved, and the label is shown afterwards as a browser
         // alert.
         String errorLabel = null;
         ProductGroup group = null;
         boolean numberFormatException = false;
         
         try  {
            // ID is the hidden field written by printModifyGroup, not the group_id query parameter
            // that doGet reads. A missing value also throws NumberFormatException here.
            group = pSession.loadGroup( new Long(req.getParameter("ID")) ); 
         }
         catch(NumberFormatException e){
            numberFormatException = true;
         }      
         
         // A missing, non-numeric or unmatched id produces a bare card with the invalid_group_id
         // label. The method returns before any group field is changed. This reply is written
         // without the doctype, content type or timestamp that the other responses use.
         if (group == null || numberFormatException){

            Element content = new ElementContainer().addElement(
               new Table().addElement(
                  new TR().addElement(
                     new TD().
                        addElement(new BR()).
                        addElement(getLabel("invalid_group_id", lang)).
                        addElement(new BR())
                     )
                  )
               );

            Html html = new Html().addElement(getHead()).
                  addElement(getBody().addElement(
                     getCardTable( session, 16, 1, content, "product" )));

            PrintWriter out = res.getWriter();
            out.println( html.toString() );
            return;
         }
         
         try{
            // setNameWithCheck gets the session along with the new name. If it throws
            // NonUniqueGroupPathException, the case is only recorded, and the remaining fields are
            // still set and saved.
            group.setNameWithCheck(req.getParameter("name"), pSession);
         } catch(NonUniqueGroupPathException nugpe){
            errorLabel = "warning_nonunique_group_path_in_edit";
         }
         
         // The group code, info text (the data textarea) and picture URL are stored exactly as
         // posted.
         group.setGroupCode(req.getParameter("groupCode"));
         group.setInfoText(req.getParameter("data"));
         group.setPicture1URL(req.getParameter("picture"));
         
         // Browsers send a checkbox only when it is checked, so a present parameter means true and
         // an absent one means false; its value "1" is never inspected.
         group.setInfoTextVisible(req.getParameter("infovisible")!= null);
         group.setVisible(req.getParameter("groupvisible")!= null);
         
         // update runs even when the name raised the exception, so code, text, picture and
         // visibility changes are kept.
         pSession.update( group );
         
         //inform product frame about the changes
         Script script = new Script().setType("text/javascript").setLanguage("javaScript");
         // This script line comes before the refresh lines, so the warning appears before the
         // opener reloads and this window closes.
         if (errorLabel != null){
            script.addElement("alert(\""+ getLabel(errorLabel, lang)+"\");\n"); 
         }
   
         // Refreshes the product frame in the opener's parent, reloads the opener on P013 focused
         // on the saved group, and then closes this popup. For group id 42 the opener goes to
         // AdminRoot followed by P013?focus=42.
         script.addElement("opener.parent."+ P010.PRODUCT_FRAME_NAME +".updateScreen(); "+
                             " opener.document.location.replace(\"" + AdminRoot + "P013?focus=" + 
                             group.getId() +"\"); \n" +
                             "self.close();\n");

         // The body is empty because this page exists only to run the script.
         Html html = new Html().addElement(getHead().addElement(script)).addElement(getBody());

         Doctype doctype = new Doctype.Html40Transitional();
         res.setContentType(getContentType());
         PrintWriter out = res.getWriter();
         out.println(doctype.toString());
         out.println(html.toString());
         out.println(timestamp());
         out.flush();
         out.close();
      }
      catch (Exception e) {
         // Any failure while loading, saving or writing, runtime exceptions included, is rethrown
         // wrapped in WorkspaceExceptionWrapper.
         throw( new WorkspaceExceptionWrapper(e) );
      }
   }




   /**
    * Displays page P016
    */
   private Element printModifyGroup( String lang, ProductGroup group,
                              String database, HttpSession session ) {
      try  {

      // The up and down links do nothing on their own (javascript:void(0)). Their click handlers
      // call moveUp or moveDown in the opener window with this group's id, so reordering happens
      // there and not through this form.
      A upbutton = new A().setHref("javascript:void(0)").addElement(new IMG()
            .setSrc(HtmlRoot + getLabel("arrow_up_button_url", lang))
            .setName("moveup")
            .setBorder(0)
            .setAlt(getLabel("arrow_up_button", lang))
         );

      // The rollover swaps the image named moveup between the normal url label and the _down_url
      // label. The lookup in document.images depends on the IMG name set just above.
      upbutton.setOnMouseOut("document.images['moveup'].src='"+HtmlRoot+getLabel("arrow_up_button_url",
                   lang)+"'; return true;"); 
      upbutton.setOnMouseOver("document.images['moveup'].src='"+HtmlRoot+getLabel("arrow_up_button_down_url",
                  lang)+"'; return true;"); 
      upbutton.setOnClick("opener.moveUp("+group.getId()+")");

      A downbutton = new A().setHref("javascript:void(0)").addElement(new IMG()
            .setSrc(HtmlRoot + getLabel("arrow_down_button_url", lang))
            .setName("movedown")
            .setBorder(0)
            .setAlt(getLabel("arrow_down_button", lang))
         );

      // Same rollover for the image named movedown, using the arrow_down labels.
      downbutton.setOnMouseOut("document.images['movedown'].src='"+HtmlRoot+getLabel("arrow_down_button_url", 
                        lang)+"'; return true;");  
      downbutton.setOnMouseOver("document.images['movedown'].src='"+HtmlRoot+getLabel("arrow_down_button_down_url", 
                           lang)+"'; return true;"); 
      downbutton.setOnClick("opener.moveDown("+group.getId()+")");

      
      // Each stored value has null turned into an empty string and is then escaped with
      // Utils.htmlentities before it goes into a value attribute or the textarea body.
      String name        = Utils.htmlentities (""+TextUtils.getNullAsEmpty(group.getName()));
      String groupCode   = Utils.htmlentities (""+TextUtils.getNullAsEmpty(group.getGroupCode()));
      String data        = Utils.htmlentities (""+TextUtils.getNullAsEmpty(group.getInfoText()));
      String picture     = Utils.htmlentities (""+TextUtils.getNullAsEmpty(group.getPicture1URL()));
      // Both checkboxes carry the value 1 and start checked according to the stored flags; doPost
      // reads them by name only.
      Element infoVisible = new Input().setType( "checkbox" ).setName("infovisible").setValue("1")
            .setChecked( (group.isInfoTextVisible() ? true : false) );
      Element groupVisible = new Input().setType( "checkbox" ).setName("groupvisible").setValue("1")
            .setChecked( (group.isVisible() ? true : false) );
      
      // The value being URL-encoded is the raw group code. For example, code
      // "tools" gives the client URL followed by "ShowGroup/tools".
      String directLinkURL = ShopEngine.getClientURL(database) +
               "ShowGroup/"+ URLEncoder.encode(""+TextUtils.getNullAsEmpty(group.getGroupCode()), "UTF-8");
      // The test runs on the escaped code, so a code made only of spaces also counts as undefined,
      // and the link text is replaced by the group_code_not_defined label.
      if (groupCode == null || groupCode.trim().equals("")) {
         directLinkURL = getLabel("group_code_not_defined", lang);
      }

      // The rows are, in order: the direct link; the name field with the hidden ID and the move
      // buttons; the group code; the info text; the two visibility checkboxes; the picture URL;
      // and save and cancel. Rows after the second span two columns to sit under both the name
      // cell and the move-button cell. Save submits form P016 by script, while cancel closes the
      // window without posting.
      Element modifyGroup =
            new ElementContainer()
            .addElement(
               new TR().addElement(
                  new TD()
                     .addElement(new BR())
                     .addElement(getLabel("group_direct_link", lang))
                     .addElement(": ")
                     .addElement(new BR())
                     .addElement(directLinkURL)
               )
            )
            .addElement(
               new TR().addElement(
                  new TD()
                     .addElement(new Input().setType( "hidden" ).setName("ID").setValue((group.getId())+""))
                     .addElement(
                        getLabel("groupname", lang)
                  )
                  .addElement(": ")
                  .addElement(
                     new Input().setType( "text" ).setName("name").setValue(name).setSize(20))
                  
               )
               .addElement(new TD().setAlign("right").setVAlign("bottom")
                       .addElement("  " + getLabel("move_group", lang) + ":  ")
                       .addElement(upbutton)
                       .addElement(new BR())
                       .addElement(downbutton))
               
            )
            .addElement(
               new TR().addElement(
                  new TD().setColSpan(2)
                     .addElement(new BR())
                     .addElement("" + getLabel("groupCode", lang))
                     .addElement(": ")
                     .addElement(
                        new Input().setType( "text" ).setName("groupCode").setValue(groupCode).setSize(20)
                  )
               )
            )
            .addElement(
               new TR().addElement(
                  new TD().setColSpan(2)
                     .addElement(new BR())
                     .addElement(getLabel("groupdata", lang))
                     .addElement(": ")
                     .addElement("<textarea name=\"data\" class =\"wysiwygEditor\" cols=\"70\" rows=\"25\" style=\"width:100%\">" + data + "</textarea>")
               )
            )
            .addElement(
               new TR().addElement(
                  new TD().setColSpan(2)
                     .addElement(infoVisible)
                     .addElement(" "+ getLabel("groupdatavisible", lang))
               )
            )
            .addElement(
               new TR().addElement(
                  new TD().setColSpan(2)
                     .addElement(groupVisible)
                     .addElement(" "+ getLabel("groupvisible", lang))
               )
            )
            .addElement(
               new TR().addElement(
                  new TD().setColSpan(2)
                     .addElement(new BR())
                     .addElement(getLabel("grouppictureURL", lang))
                     .addElement(": ")
                     .addElement(
                        new Input().setType( "text" ).setName("picture").setValue(picture).setSize(30).setMaxlength(100)
                  )
               )

            )
            .addElement(
               new TR().addElement(
                  new TD().setColSpan(2).setAlign("right")
                     .addElement(
                        new Input().setType( "button" ).setName("cancel").setValue(getLabel("save_button", lang))
                        .addAttribute("onClick", "document."+"P016"+".submit();")
                  )
                  .addElement(
                     new Input().setType( "button" ).setName("cancel").setValue(getLabel("cancel", lang))
                         .addAttribute("onClick", "self.close(); return true")
                  )
               )
            );
            
      // The container holds only TR rows; doGet wraps them in a table.
      return modifyGroup;
      }
      catch (Exception e) {
         // Exceptions, including the UnsupportedEncodingException declared by URLEncoder.encode,
         // are rethrown wrapped.
         throw( new WorkspaceExceptionWrapper(e) );
      }
   }



}
