package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.file.FileKeeper;
import jalnotia.file.SmileFile;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.FontAttributes;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.page.FreePage;
import jalnotia.workspace.visual.domain.page.WysiwygFreePage;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/********************************************************* 
*
* Link element
*
**********************************************************/

public class P418 extends WAESettingsServlet implements ElementData 
{
  /**
   * Shared logger; used to record a failure while building the form, after which handleGet still
   * writes the card with null content.
   */
  private static Logger logger = Logger.getLogger(P418.class);

  // request parameters
  static final String ACTION = "action";
  /**
   * Name of the link-type select box; its posted value is an index into the actions label array
   * and is compared with ElementData's link-type constants in doSomeThing.
   */
  static final String LINK_ACTION = "linkAction";
  /**
   * Id of the Elements row being edited. It travels on every round trip as a hidden form field and
   * in the redirect URL, and handleGet writes nothing when it is absent.
   */
  static final String ELEMENT_ID = "elementID";
  /**
   * Holds the target URL for a free link, or the chosen page id for free and wysiwyg page links;
   * saved as the part after the separator in the Text column.
   */
  static final String LINK_URL = "linkURL";
  /**
   * Saved as the part before the separator in the Text column and shown again as the link text
   * input.
   */
  static final String LINK_TEXT = "linkTEXT"; 
  /**
   * Picture URL text input offered only by the free, file and page link forms; when it is not
   * posted, saving takes the picture from button_image_src_0.
   */
  static final String LINK_PICTURE = "linkPICTURE";
  /**
   * Alt text input; saved to the Html column and read back from that column on the next visit.
   */
  static final String LINK_ALT_TEXT = "linkALTTEXT";
  
  // link action constants
  static final int OK = 1;
  /**
   * Action codes sent through SubmitToMain(n) into the hidden action field: 0 shows the bare
   * selector, 1 saves, 2 shows the inputs for the chosen link type.
   */
  static final int CANCEL = 0;
  static final int SELECT = 2;
  
  /**
   * 
   * @see jalnotia.sse.util.WAESettingsServlet#handlePost(java.lang.Long, jalnotia.workspace.visual.domain.Element, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  public void handlePost(
    Long pageId,
    Element element,
    HttpServletRequest req,
    HttpServletResponse res)
    throws IOException, ServletException {
      // GET and POST share one path, so the posted action code, not the HTTP method, decides
      // whether the element gets saved.
      handleGet(pageId, element, req, res);
  }
  
  /**
   * 
   * @see jalnotia.sse.util.WAESettingsServlet#handleGet(java.lang.Long, jalnotia.workspace.visual.domain.Element, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  public void handleGet(
    Long pageId, 
    Element element, 
    HttpServletRequest req, 
    HttpServletResponse res)
    throws IOException, ServletException {
      
      // The admin session supplies the database name that selects the DBModel and the language
      // that every getLabel call uses.
      HttpSession session = getSession(req, res);
      String database = (String)session.getAttribute("sse.admin.database");
      String lang     = (String)session.getAttribute("sse.admin.lang");      
      DBModel model   = DBModel.getInstance(database);

      Html html = new Html();

      // Starts empty rather than null, so a cancel request (action 0) renders the selector and
      // buttons with no type-specific inputs.
      ElementContainer linkInputs = new ElementContainer();

      // link actions in a select box
      String actions[] = {
        getLabel("free_link", lang),
        getLabel("front_page_link", lang), 
        getLabel("display_basket_link", lang),
        getLabel("clear_basket_link", lang),
        getLabel("register_link", lang),
        getLabel("order_form_link", lang), 
        getLabel("change_personal_data_link", lang),
        getLabel("file_link", lang),
         getLabel("orderhistory_link", lang),
         getLabel("saveable_basket_link", lang),
         getLabel("save_cart_link", lang),
         getLabel("quick_order_link", lang),
         getLabel("freepage_link", lang),
         getLabel("wysiwyg_page_link", lang),
         "Google Checkout",
         getLabel("wishlist_link", lang)
      };
      
      try 
      {
        // Without an elementID there is no row to edit, so the method returns before any response
        // body is written.
        String elementID = req.getParameter(P418.ELEMENT_ID);
                
        if( elementID == null ) 
        {
          return;
        }
                
        // Initialization
        int action = CANCEL;

        // Select link type
        if( elementID != null && action != OK ) 
        {
          // Default for a request that carries an element id: show the inputs for the current link
          // type. After the early return elementID is non-null and action is still CANCEL, so this
          // assignment always runs.
          action = SELECT;
        }

        // Get incoming action.
        if( req.getParameter( P418.ACTION ) != null ) 
        {
          // An explicit action code from the form overrides the default. A non-numeric value,
          // including an empty one, throws NumberFormatException, which the outer catch rethrows
          // wrapped in WorkspaceExceptionWrapper.
          action = Integer.parseInt( req.getParameter( P418.ACTION ) );
        }

        // Do some actions.
        if( action != CANCEL ) 
        {
          // Depending on selected option, let user input specific data about element.
          linkInputs = doSomeThing(action,req,res,model,lang);
          // null means doSomeThing either saved the element and already sent a redirect, or got an
          // action code it does not handle; in both cases no page may be written.
          if(linkInputs==null) 
          {
            return;
          }
        }

        // Make actual page
        ElementContainer content = null;
        // A failure while building the form is logged and content stays null, so the card is still
        // written instead of the whole request failing.
        try 
        {
          content = makeThePage(actions, model, req, lang, linkInputs);
        } 
        catch (Exception e) 
        {
          logger.error("Failure on page creation.", e);
        }

        // The head loads open.js and defines SubmitToMain, which the buttons and the selector's
        // onchange call with an action code. SubmitToMain points the first form at the current
        // window before handing the code to Submit, which the inline block itself does not define.
        Body body = getBody();
        html
          .addElement(
            getHead().addElement(
              new Script()
                .setType("text/javascript")
                .setLanguage("JavaScript1.2")
                .setSrc(BuildConstants.getHTMLRoot() + "open.js")
            ).addElement(
                new Script().setType("text/javascript").setLanguage("JavaScript1.2").addElement(
                  "function SubmitToMain(value) {\n" 
                    + "  document.forms[0].target='_self';\n"
                    + "  Submit(value);\n" 
                    + "}\n"
                )
              )
          )
          .addElement(
            body.addElement(
              getCardTable(session, 418, 1, content, "visual")));

        // write html to browser
        res.setContentType(getContentType());
        // Output order is the doctype, then the page markup, then the timestamp() text; the writer
        // is flushed and closed afterwards.
        PrintWriter out = res.getWriter();
        
        Doctype doctype = new Doctype.Html40Transitional();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
        
        
      } catch (Exception e) {
        // Any exception from the steps above, including SQL and number-parsing failures, is
        // rethrown wrapped in WorkspaceExceptionWrapper.
        throw new WorkspaceExceptionWrapper(e);
      }
  }
  
  /**
   * Builds the form from three parts: a link-type selector preselected from the request or the
   * stored CustomerData, the caller's type-specific inputs, and OK/Cancel buttons, plus hidden
   * elementID, action and form-token fields. It reads CustomerData with its own connection, so it
   * works without doSomeThing having run, which is the case for a cancel.
   */
  ElementContainer makeThePage(
      String actions[], 
      DBModel model, 
      HttpServletRequest req, 
      String lang, 
      ElementContainer linkInputs) throws SQLException {
        
    Select selectAction = new Select( P418.LINK_ACTION );
    // Changing the link type resubmits with action 2, so the page reloads with the inputs for the
    // newly chosen type.
    selectAction.setOnChange("SubmitToMain("+SELECT+")");
        
    String elementID = req.getParameter(ELEMENT_ID);
    // Stays empty if the row is missing or the query fails; an empty value leaves option 0
    // preselected when no linkAction is posted.
    String customerData = "";

    if (elementID != null) {
      Connection con = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {
        con = model.getConnection();
        pstmt = con.prepareStatement("select CustomerData from Elements where ID=?");
        pstmt.setString(1, elementID);
        rs = pstmt.executeQuery();
        // If several rows matched, the last one wins. A query failure is caught below and treated
        // as having no stored type.
        while( rs.next() ) {
          customerData = rs.getString("CustomerData");
        }
      } catch (SQLException sqle) {
        customerData = "";
      } finally {
        // The nested finally returns the connection to the pool even if closing the result set or
        // the statement throws.
        try {
          if (rs != null) {
            rs.close();
          }
          if (pstmt != null) {
            pstmt.close();
          }
        } finally {
          if (con != null) {
            model.freeConnection(con);
          }
        }
      }
    }

    // select action list
    for (int i = 0; i < actions.length; i++) {
     // Each option's value is its index in actions, so the label order must stay in line with the
     // link-type constants that doSomeThing switches on.
     if (actions[i] != "") {
      int paramValue = 0;
      // A posted linkAction wins over the stored type. A non-numeric linkAction throws here, and
      // handleGet logs that as a page-creation failure.
      if( req.getParameter( P418.LINK_ACTION ) != null ) {
        paramValue = Integer.valueOf(req.getParameter(P418.LINK_ACTION));
      } else if (customerData != null && !customerData.equals("")) {
        // Falls back to the stored type. For example, with no linkAction and CustomerData "7", the
        // eighth label gets the selected attribute; non-numeric stored data selects option 0.
        try {
          paramValue = Integer.parseInt(customerData);
        } catch (NumberFormatException shouldNotHappen) {
          paramValue = 0;
        }
      }

      if (i == paramValue) {
        // Only the option whose index equals the resolved type is written with selected; the
        // options are added as raw markup strings.
        selectAction.addElement("<option selected value=\"" + i + "\">" + actions[i]);
      } else {
        selectAction.addElement("<option value=\"" + i + "\">" + actions[i]);
      }
     }
    }

    // Guards against a null container. handleGet never passes null, so in practice the form then
    // shows the caller's inputs unchanged.
    if( linkInputs == null ) {
      linkInputs = new ElementContainer().addElement( new BR() );
    }

    Table table = new Table()
      .setWidth( "100%" )
      .addElement( 
        new TR().addElement( 
          new TD()
            .addElement( getLabel("select_link_type",lang) )
            .addElement( new BR() )
            .addElement( selectAction )
      ) 
    );

    // Both buttons post the same form and differ only in the code they send: OK (1) saves, Cancel
    // (0) redisplays the form without type inputs.
    Input okButton = new Input("BUTTON","ok","    " + getLabel("ok_button",lang) + "    ");
    okButton.setOnClick("SubmitToMain("+OK+")");

    Input cancelButton = new Input("BUTTON","ok","    " + getLabel("cancel_button",lang) + "    ");
    cancelButton.setOnClick("SubmitToMain("+CANCEL+")");

    Table buttonTable = new Table()
      .setBorder (0)
      .setWidth("90%")
      .addElement(
        new TR().addElement(
          new TD()
            .setAlign( "right" )
            .addElement( okButton )
            .addElement( "&#160;" )
            .addElement( cancelButton )
        )
      );

    // Posts back to this servlet with the charset from WorkspaceDefaults and the form token. The
    // hidden action field is the parameter handleGet parses as the action code, and the hidden
    // elementID keeps the row across round trips.
    Form form = new Form( "P418", "POST", "application/x-www-form-urlencoded" )
      .setName( "P418" )
      .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
      .addElement(FormToken.getTokenParameterHtml(req))
      .addElement( new Input( "HIDDEN", P418.ELEMENT_ID, elementID ) )
      .addElement( new Input( "HIDDEN", P418.ACTION, "" ) )
      .addElement( new BR() )
      .addElement( table )
      .addElement( linkInputs )
      .addElement( new HR() )
      .addElement( buttonTable.toString() );

    return new ElementContainer().addElement( form );
    
  }
    
  /**
   * Loads the element row once and resolves the link type. For action 2 it returns that type's
   * inputs; for action 1 it saves the posted values, redirects and returns null. Any other code
   * also returns null after releasing the connection, so handleGet writes no page.
   */
  ElementContainer doSomeThing( 
      int action,
      HttpServletRequest req, 
      HttpServletResponse res, 
      DBModel model, 
      String lang) throws SQLException, Exception
  { 
    
    // initialize
    Table   styleTable = null;
    // Every value starts empty, so a missing row (rs.next() false) yields blank inputs, an empty
    // stored type and a null styleTable.
    String  html = "";
    String  picture = "" ;
    String  customerData = "";
    String  structure = "";
    String  styles = "";
    String  texts = "";
    String  fontStructure = "";
    String  linkUrl = "";
    String  linkText = "";
    String  linkAltText = "";
    boolean animated = false;
    String[] pictures = null;
    // Index of the link type; 0 whenever nothing parsable is posted or stored.
    int      select = 0; 
    
    // get request parameters
    String elementID = req.getParameter( P418.ELEMENT_ID );
    // Captured now so the redirect after a save can reopen the same linkAction value.
    String linkAction = req.getParameter( P418.LINK_ACTION );
    
    // open connection 
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
    con = model.getConnection();
    // One read serves both paths: the select path shows these values, and the ok path needs only
    // CustomerData as the fallback type.
    pstmt = con.prepareStatement("select Html, CustomerData, Pictures, Text, Style, Structure from Elements where ID=?");
    pstmt.setString(1, elementID);
    rs = pstmt.executeQuery();
    
    String[] textInfo;
    String[] styleInfo;

    // Get properties of element ... 
    if (rs.next()) { 
      // Columns holding user text go through Utils.htmlentities before they become input values.
      // Html holds the alt text, Text holds the link text and URL, and Pictures holds one or two
      // picture names.
      html = TextUtils.getNullAsEmpty(Utils.htmlentities(rs.getString("Html")));
      picture = TextUtils.getNullAsEmpty(Utils.htmlentities(rs.getString("Pictures")));
      customerData = TextUtils.getNullAsEmpty(rs.getString("CustomerData"));
      styles = TextUtils.getNullAsEmpty(rs.getString("Style"));
      texts = TextUtils.getNullAsEmpty(Utils.htmlentities(rs.getString("Text")));
      structure = TextUtils.getNullAsEmpty(rs.getString("Structure"));
      
      textInfo = Utils.split( texts, "\u00a4\u00a4" );   // texts: linkText, linkUrl
      styleInfo = Utils.split( styles, "\u00a4\u00a4" ); // styles: style, rollOverStyle (not used)
      pictures = Utils.split( picture, "\u00a4\u00a4" ); // pictures: picture, mouseover picture
	   
      // read stored font definition
      FontDefinitionParser font = null;
      // An empty font definition is used when Style splits into no parts, so getStyleTable always
      // receives a parser.
      if( styleInfo.length < 1 ) 
      {
          font = new FontDefinitionParser( "" );
      } 
      else 
      {
          font = new FontDefinitionParser( styleInfo[0] );
      }

      // read link text
      if( textInfo.length>0 ) linkText = textInfo[0];
      // read link url
      if( textInfo.length>1 ) linkUrl = textInfo[1];
      // read link picture
      if( pictures.length>0 ) picture = pictures[0];
      // The mouseover checkbox is checked only when a second, non-empty picture name was stored;
      // the save path writes that name only when onmouseover was posted.
      if( pictures.length>1 ) {
        if( !pictures[1].equals("")) animated = true;
      }
      
      // Read info and put it to fields
      linkAltText = html;
      // Built only when the row exists; for a missing row every builder receives a null
      // styleTable.
      styleTable = getStyleTable(lang,"P418",font);
    } // if rs.next()..
    rs.close();
    
    try 
    {
      // A posted linkAction takes precedence over the stored CustomerData, the same priority
      // makeThePage uses, so the preselected option and the built inputs agree. Any unparsable
      // value, including an empty CustomerData, gives 0.
      if( req.getParameter( P418.LINK_ACTION ) != null ) 
      {
        select = Integer.valueOf( req.getParameter( P418.LINK_ACTION ) );
      } 
      else 
      {
        select = Integer.parseInt( customerData );
      }
    } 
    catch (NumberFormatException nfe) 
    {
        select = 0;
    }

    ElementContainer linkInputs = null;
    
    // =============
    // SELECT ACTION
    // =============

    // User selected new linktype.
    if( action == SELECT ) 
    {

      // Dispatches on the resolved type index. Each builder returns its own container of inputs
      // followed by styleTable, and an index that matches no case gets a lone line break.
      switch( select ) 
      {
        case FREE_LINK: // Free link
              // The free link is the one type with a free URL text field; its picture is a plain
              // URL input rather than a button image table.
              linkInputs = switchFreeLink(lang, linkAltText, animated, linkText, picture, styleTable, linkUrl);
          break;		
      
        case FRONT_PAGE_LINK: // Frontpage button 		 
              // From here on, the fixed-target builders offer getButtonImageSelectTable and no
              // linkPICTURE input, so on save the picture falls back to button_image_src_0 and the
              // URL part of Text is saved empty.
              linkInputs = switchFrontpageLink(lang, linkAltText, animated, linkText, picture, styleTable);			 
          break;


        case DISPLAY_BASKET_LINK: // Display basket content
              linkInputs = switchDisplayBasketLink(lang, linkAltText, animated, linkText, picture, styleTable);
          break;


        case CLEAR_BASKET_LINK: // Clear basket link
              linkInputs = switchClearBasketLink(lang, linkAltText, animated, linkText, picture, styleTable);		
          break;

        case REGISTER_LINK: // Register link
              linkInputs = switchRegisterLink(lang, linkAltText, animated, linkText, picture, styleTable);
          break;

        case ORDER_LINK: // Order link		
              linkInputs = switchOrderLink(lang, linkAltText, animated, linkText, picture, styleTable);	
          break;

        case MODIFY_DATA_LINK: // Change personal data
              linkInputs = switchModifyDataLink(lang, linkAltText, animated, linkText, picture, styleTable);
          break;
  
        case FILE_LINK: // File link		 
              // Only the file link needs the model and the stored Structure path, to list the
              // available files and to flag a stored file that is missing.
              linkInputs = switchFileLink(lang, linkAltText, animated, linkText, picture, styleTable, model, structure);
          break;		
        
        case ORDERHISTORY_ORDERLIST_PAGE_LINK: // Orderhistory link  
            linkInputs = switchOrderhistoryOrderlistLink(lang, linkAltText, animated, linkText, picture, styleTable);
	    break;
            
         case SAVEABLE_BASKET_PAGE_LINK: // Saveable basket link  		 
            linkInputs = switchSaveablebasketPageLink(lang, linkAltText, animated, linkText, picture, styleTable);
	    break;
            
         case SAVE_CART_LINK: // save cart  		 
            linkInputs = switchSaveCartLink(lang, linkAltText, animated, linkText, picture, styleTable);
	    break;
        
        case QUICK_ORDER_LINK: // quickorder  		 
            linkInputs = switchQuickOrderLink(lang, linkAltText, animated, linkText, picture, styleTable);
	    break;
                 
        case FREEPAGE_LINK: // free page  		 
            // The page link builders also need the request, to resolve the theme being edited, and
            // linkUrl, to preselect the stored page id.
            linkInputs = switchFreePageLink(lang, linkAltText, animated, linkText, picture, styleTable, linkUrl, req);
	    break;
        
        case WYSIWYG_PAGE_LINK: // wysiwyg page  		 
            linkInputs = switchWysiwygPageLink(lang, linkAltText, animated, linkText, picture, styleTable, linkUrl, req);
	    break;
            
        case WISHLIST_PAGE_LINK: // wishlist page  	
            linkInputs = switchWishlistPageLink(lang, linkAltText, animated, linkText, picture, styleTable);
	    break;

        default:
            linkInputs = new ElementContainer().addElement(new BR());
	    break;
      }
    }    
    // =======
    // OK
    // =======

    if( action == OK ) 
    {
        // Save path: rewrites every stored column of the row from the posted form, then redirects
        // back to the select view.
        elementID = req.getParameter(ELEMENT_ID);

        // input data to elements table

        PreparedStatement pstmt2 = con.prepareStatement( "update Elements set Html= ?, Text= ?, Style= ?, CustomerData= ?, Pictures= ?, Structure= ? where ID = ?" );
          
        // userMemory   
        setUserMemory(req.getParameter("fontColor"),"FONT_COLOR");  
        setUserMemory(req.getParameter("button_image_src_0"),"URL");
       
        // style   
        FontDefinitionParser font = getFont(req);
        try {
          // If the parser cannot produce its structure, an empty style is saved rather than the
          // save being aborted.
          fontStructure = font.getStructure();
        } catch (Exception e) {
          fontStructure = "";
        }
        
        // Link text
        linkUrl = (req.getParameter(P418.LINK_URL) != null) ? req.getParameter(P418.LINK_URL) : "";
        linkText = (req.getParameter(P418.LINK_TEXT) != null) ? req.getParameter(P418.LINK_TEXT) : "";
        // Text column layout is link text, separator, URL; the read path takes index 0 as the text
        // and index 1 as the URL, so this order must not change.
        texts = linkText + "\u00a4\u00a4" + linkUrl;

        // Link picture
        picture = (req.getParameter(P418.LINK_PICTURE) != null) ? req.getParameter(P418.LINK_PICTURE) : req.getParameter("button_image_src_0");
        // When neither picture parameter is posted, the picture is saved empty instead of null.
        if( picture == null) picture="";

        // Link alttext        
        linkAltText = (req.getParameter(P418.LINK_ALT_TEXT) != null) ? req.getParameter(P418.LINK_ALT_TEXT) : "";       

        String filename = "";
        // Structure is the name of the select that fileSelect builds for the file link form; when
        // it is not posted, an empty Structure is stored.
        if (req.getParameter("Structure") != null) {
          filename = req.getParameter("Structure");
        }
          
        // create MouseOver-Picture
        if(req.getParameter("onmouseover")!=null)
        {   
          // picture_m starts equal to picture, so an extension not listed below, such as .png,
          // stores the same name twice.
          String picture_m=picture;
          // Each check passes the extension and its _m form to Utils.replace, so for logo.gif the
          // mouseover picture is asked for as logo_m.gif; .jpg does not match a .jpeg name because
          // endsWith compares the whole suffix.
          if( picture.endsWith(".gif") )  picture_m = Utils.replace( picture, ".gif" , "_m.gif"  );        
          if( picture.endsWith(".jpeg")) picture_m = Utils.replace( picture, ".jpeg", "_m.jpeg" );
          if( picture.endsWith(".jpg") ) picture_m = Utils.replace( picture, ".jpg" , "_m.jpg"  );
          if( picture.endsWith(".tiff")) picture_m = Utils.replace( picture, ".tiff", "_m.tiff" ); 
          
          pstmt2.setString(1, linkAltText);
          pstmt2.setString(2, texts);
          // The Style column stores the font structure, the separator and an empty second part, so
          // the read path's styleInfo[0] is the font structure.
          pstmt2.setString(3, fontStructure + "\u00a4\u00a4" + "");
          // CustomerData stores the resolved type index as text; later requests read it back as
          // the default type.
          pstmt2.setString(4, String.valueOf(select));
          // The two picture names are joined by the separator; on read, a non-empty second part
          // checks the onmouseover box.
          pstmt2.setString(5, picture + "\u00a4\u00a4" + picture_m);
          pstmt2.setString(6, filename);
          // Long.valueOf throws NumberFormatException for a non-numeric elementID, and handleGet
          // wraps that failure.
          pstmt2.setLong(7,Long.valueOf(elementID));
          pstmt2.executeUpdate();
        } else {
          pstmt2.setString(1, linkAltText);
          pstmt2.setString(2, texts);
          pstmt2.setString(3, fontStructure + "\u00a4\u00a4" + "");
          pstmt2.setString(4, String.valueOf(select));
          // Without onmouseover only the main picture is stored, so the next read finds one part
          // and leaves the box unchecked.
          pstmt2.setString(5, picture);
          pstmt2.setString(6, filename);
          pstmt2.setLong(7,Long.valueOf(elementID));
          pstmt2.executeUpdate();
        }
        if (pstmt2 != null) {
          pstmt2.close();
        }
        if( pstmt != null ) {
          pstmt.close();
        }
        if (con != null) {
          model.freeConnection(con);
          // Clearing con keeps the finally block from returning the same connection to the pool a
          // second time.
          con = null;
        }
        
        // Redirect
        res.sendRedirect( 
          AdminRoot + "P418?" 
          + P418.ELEMENT_ID + "=" + elementID + "&" 
          + P418.LINK_ACTION + "=" + linkAction + "&" 
          + P418.ACTION + "=" + SELECT + "&style=");
        
        // The redirect reloads this servlet with action 2, the same element id and the captured
        // linkAction, so a browser refresh repeats the view rather than the update. Returning null
        // tells handleGet not to write a page.
        return null;
    }
    
    if( pstmt != null ) {
      pstmt.close();
    }
    if (con != null) {
      // Reached for action 2 and for any code other than 1; con is cleared for the same reason as
      // in the save path.
      model.freeConnection(con);
      con = null;
    }
    // null for any code other than 1 and 2, which makes handleGet write nothing.
    return linkInputs;   
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
      } finally {
        if (con != null) {
          model.freeConnection(con);
        }
      }
    }
  } 
  
  /**
   * Inputs for a free link: URL, picture URL, alt text, mouseover checkbox and link text. The
   * whole set is nested in one BR element's addElement chain and carries a hidden empty style
   * field.
   */
  private ElementContainer switchFreeLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable, String linkUrl)
  {
      ElementContainer linkInputs = new ElementContainer();
      
      linkInputs.addElement( new BR().addElement( new HR() )
        .addElement( "&#160;" )

        .addElement( new Input().setType( "HIDDEN" ).setName( "style" ).setValue("") )

        .addElement( getLabel("link_url_address",lang) )
        .addElement( new BR() )
        .addElement( "&#160;" )
        .addElement( new Input().setType("TEXT").setName(P418.LINK_URL).setSize(70).setValue(linkUrl) )
        .addElement( new BR() )

        .addElement( "&#160;" )
        .addElement( getLabel("link_picture_url",lang) )
        .addElement( new BR() )
        .addElement( "&#160;" )
        .addElement( new Input().setType("TEXT").setName(P418.LINK_PICTURE).setValue(picture).setSize(70) )
        .addElement( new BR() )

        .addElement( "&#160;" )
        .addElement( getLabel("link_alt_text",lang) )
        .addElement( new BR() )
        .addElement( "&#160;" )
        .addElement( new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) )
        .addElement( new BR() )

        .addElement( new BR() )
        .addElement( new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) )
        .addElement( "" + getLabel("onmouseover",lang) )
        .addElement( new BR() )

        .addElement( new HR() )

        .addElement( "&#160;" )
        .addElement( getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement( new BR() )
        .addElement( "&#160;" )
        .addElement( new Input().setName(P418.LINK_TEXT).setType("TEXT").setSize(40).setValue(linkText) )

      );
      // The style table comes after the link inputs in every builder, so the font settings post
      // with the same form.
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Front page link: there is no URL input, and the picture comes from the frontpage_button image
   * table, preselected with the stored picture. Alt text, the mouseover checkbox and link text
   * follow, as in the other fixed-target builders.
   */
  private ElementContainer switchFrontpageLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
	  linkInputs	
        .addElement(new BR() )
        .addElement( new HR() )
        .addElement( getLabel("frontpage_picture_url",lang) )
        .addElement(new BR() )
        .addElement(new BR() )
        .addElement(getButtonImageSelectTable(lang,"frontpage_button",picture,0) )

        .addElement("&#160;")
        .addElement( getLabel("link_alt_text",lang) )
        .addElement(new BR() )
        .addElement("&#160;" )
        .addElement( new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) ) 
        .addElement(new BR() )

        .addElement(new BR() )
        .addElement( new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) )
        .addElement( "" + getLabel("onmouseover",lang) )
        .addElement( new BR() )

        .addElement( new HR() )

        .addElement( "&#160;" )
        .addElement( getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement( new BR() )
        .addElement( "&#160;" )
        .addElement( new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) );
        
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Display basket link inputs with the basket_content_button image set; the layout matches the
   * front page builder apart from one line break before the table.
   */
  private ElementContainer switchDisplayBasketLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
      linkInputs
        .addElement( new BR() )
        .addElement( new HR() )
        .addElement( getLabel("basket_picture_url",lang) )
        .addElement( new BR() )
        .addElement( getButtonImageSelectTable(
            lang,
            "basket_content_button",
            picture,
            0)
         )
        .addElement( "&#160;" )
        .addElement( getLabel("link_alt_text",lang) )
        .addElement( new BR() )
        .addElement( "&#160;" )
        
        .addElement( new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15)
        ) 
        .addElement( new BR() )
        .addElement( new BR() )
        .addElement( 
           new Input()
            .setType( "CHECKBOX" )
            .setName( "onmouseover" )
            .setChecked( animated ) 
        )
        .addElement( "" + getLabel("onmouseover",lang ) )
        .addElement( new BR() )

        .addElement( new HR() )

        .addElement( "&#160;" )
        .addElement( 
          getLabel("link_text",lang) 
          + " " 
          + getLabel("if_empty_use_picture",lang) )
        .addElement( new BR() )
        .addElement( "&#160;" )
        .addElement( 
          new Input()
            .setType("TEXT")
            .setName(P418.LINK_TEXT)
            .setSize(70)
            .setValue(linkText) );
          
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Clear basket link inputs built from the clear_cart_button image set; the link text field is 70
   * wide, as in the other fixed-target builders.
   */
  private ElementContainer switchClearBasketLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
      linkInputs.addElement( new BR() ).addElement( new HR() )
        .addElement( getLabel("editor_clear_cart_picture",lang) )
        .addElement( new BR() )
        .addElement( getButtonImageSelectTable(lang,"clear_cart_button",picture,0) )
        .addElement(
          "&#160;" )
        .addElement(
         getLabel("link_alt_text",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15)
        ) 
        .addElement(
          new BR() )

        .addElement(
          new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) )
	  ;
          
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Register link inputs using the register image set. No URL field is posted, so the saved Text
   * holds the link text followed by an empty URL part.
   */
  private ElementContainer switchRegisterLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
	  linkInputs
        .addElement(new BR()).addElement(new HR())
        .addElement(
          getLabel("register_picture_url",lang) )
        .addElement(
          new BR() )
        .addElement(
          getButtonImageSelectTable(lang,"register",picture,0)
        )
        .addElement(
          "&#160;")
        .addElement(
          getLabel("link_alt_text",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) 
        ) 
        .addElement(
          new BR() )
        .addElement(
          new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) 
        )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) 
        );
        
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Order form link inputs with the order_button image set; they are saved like the other
   * fixed-target types, with an empty URL part.
   */
  private ElementContainer switchOrderLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
	  linkInputs.addElement(new BR()).addElement(new HR())
        .addElement(getLabel("order_picture_url",lang))
        .addElement(new BR() )
        .addElement(getButtonImageSelectTable(lang,"order_button",picture,0)
        )
        .addElement("&#160;")
        .addElement(getLabel("link_alt_text",lang) )
        .addElement(new BR() )
        .addElement("&#160;" )
        .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) 
        ) 
        .addElement(new BR() )
        .addElement(new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) 
        )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) 
        );
        
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Inputs for the change-personal-data link, built from the modify_data image set; the layout
   * matches the order builder line for line.
   */
  private ElementContainer switchModifyDataLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
	  linkInputs.addElement( new BR() ).addElement( new HR() )
        .addElement( getLabel("change_data_picture_url",lang))
        .addElement( new BR() )
        .addElement( getButtonImageSelectTable(lang,"modify_data",picture,0) )
        .addElement("&#160;")
        .addElement(getLabel("link_alt_text",lang) )
        .addElement(new BR() )
        .addElement("&#160;" )
        .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) 
        ) 
        .addElement(new BR() )
        .addElement(new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) 
        )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) 
        );
        
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * File link: shows the stored file path, warns when that file is missing, and offers fileSelect
   * to pick another file.
   */
  private ElementContainer switchFileLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable, DBModel model, String structure) throws Exception 
  {
    FileKeeper fileKeeper = FileKeeper.getInstance(model.getDatabaseName());
    String fileDir = null;
    String fileName = null;
    // Splits the stored path at its last slash: docs/manual.pdf gives directory docs and name
    // manual.pdf, looked up under html/docs, while a bare name is looked up directly under html.
    if (structure != null && structure.trim().length() > 0) {
      if (structure.lastIndexOf("/") != -1) {
        fileDir = structure.substring(0, structure.lastIndexOf("/"));
        fileName = structure.substring(structure.lastIndexOf("/")+1);
      } else {
        fileDir = null;
        fileName = structure;
      }
    }
    SmileFile smileFile = null;
    if (fileDir == null) {
      smileFile = fileKeeper.getFile("html", fileName);
    } else {
      smileFile = fileKeeper.getFile("html/"+fileDir, fileName);
    }
      
	ElementContainer linkInputs = new ElementContainer();
	// The red warning appears only when a non-empty stored path names a file that FileKeeper
	// reports as not existing; the path is escaped before it goes into the markup.
	linkInputs.addElement(new BR().addElement(new HR())

    // Empty style field posted along with the link data
    .addElement(new Input().setType( "HIDDEN" ).setName( "style" ).setValue("") )

    .addElement("&#160;")

    .addElement(
      (smileFile.exists() || structure.equals("")) ?
      getLabel("link_target_file",lang) :
      getLabel("link_target_file",lang) + "<br>" + "&#160;" 
        + "<font color=\"red\">" + getLabel("file_missing_warning_part1",lang) + " \"" + Utils.htmlentities(structure) + "\" "+getLabel("file_missing_warning_part2",lang) + "</font>"
     )
    .addElement(new BR() )
    .addElement("&#160;")
    .addElement( fileSelect(model,lang,structure) )
    .addElement(new BR() )
    .addElement("&#160;" )
    .addElement(getLabel("link_picture_url",lang))
    .addElement(new BR() )
    .addElement("&#160;" )
    .addElement(new Input().setType("TEXT").setName(P418.LINK_PICTURE).setValue(picture).setSize(70) )
    .addElement(new BR() )
    .addElement("&#160;" )
    .addElement(getLabel("link_alt_text",lang) )
    .addElement(new BR() )
    .addElement("&#160;" )
    .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) ) 

    .addElement(new BR() )
    .addElement(new BR() )

    .addElement(
      new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) )
    .addElement(
      "" + getLabel("onmouseover",lang))
    .addElement(
      new BR() )

    .addElement(
      new HR() )

    .addElement(
      "&#160;" )
    .addElement(
      getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
    .addElement(
      new BR() )
    .addElement(
      "&#160;" )
    .addElement(
      new Input().setName(P418.LINK_TEXT).setType("TEXT").setSize(40).setValue(linkText) )
    );
    linkInputs.addElement(styleTable);
      
    return linkInputs;
  }  
  
  /**
   * Order history link inputs using the orderhistory_button image set; otherwise the same as the
   * order builder.
   */
  private ElementContainer switchOrderhistoryOrderlistLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
    linkInputs.addElement(new BR()).addElement(new HR())
        .addElement(getLabel("orderhistory_picture_url",lang))
        .addElement(new BR() )
        .addElement(getButtonImageSelectTable(lang,"orderhistory_button",picture,0)
        )
        .addElement("&#160;")
        .addElement(getLabel("link_alt_text",lang) )
        .addElement(new BR() )
        .addElement("&#160;" )
        .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) 
        ) 
        .addElement(new BR() )
        .addElement(new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) 
        )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) 
        );
        
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Saveable basket link inputs with the saveablebasket_button image set. No picture text field is
   * offered, so the saved picture comes from button_image_src_0.
   */
  private ElementContainer switchSaveablebasketPageLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
    linkInputs.addElement(new BR()).addElement(new HR())
        .addElement(getLabel("saveable_basket_picture_url",lang))
        .addElement(new BR() )
        .addElement(getButtonImageSelectTable(lang,"saveablebasket_button",picture,0)
        )
        .addElement("&#160;")
        .addElement(getLabel("link_alt_text",lang) )
        .addElement(new BR() )
        .addElement("&#160;" )
        .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) 
        ) 
        .addElement(new BR() )
        .addElement(new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) 
        )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) 
        );
        
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Save cart link inputs with the savebasket_button image set; the saved Text gets an empty URL
   * part because no URL field is posted.
   */
  private ElementContainer switchSaveCartLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
    linkInputs.addElement(new BR()).addElement(new HR())
        .addElement(getLabel("save_cart_picture_url",lang))
        .addElement(new BR() )
        .addElement(getButtonImageSelectTable(lang,"savebasket_button",picture,0)
        )
        .addElement("&#160;")
        .addElement(getLabel("link_alt_text",lang) )
        .addElement(new BR() )
        .addElement("&#160;" )
        .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) 
        ) 
        .addElement(new BR() )
        .addElement(new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) 
        )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) 
        );
        
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Quick order link inputs with the quickorder_button image set, in the shared button-table
   * layout.
   */
  private ElementContainer switchQuickOrderLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
      ElementContainer linkInputs = new ElementContainer();
      
    linkInputs.addElement(new BR()).addElement(new HR())
        .addElement(getLabel("quickorder_picture_url",lang))
        .addElement(new BR() )
        .addElement(getButtonImageSelectTable(lang,"quickorder_button",picture,0)
        )
        .addElement("&#160;")
        .addElement(getLabel("link_alt_text",lang) )
        .addElement(new BR() )
        .addElement("&#160;" )
        .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) 
        ) 
        .addElement(new BR() )
        .addElement(new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) 
        )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText) 
        );
        
      linkInputs.addElement(styleTable);
      
      return linkInputs;
  }
  
  /**
   * Lists the edited theme's pages of the free page type as options, each valued by page id and
   * labelled with the escaped name plus the id, e.g. About (42) with value 42. The select is named
   * linkURL, so the chosen id is saved as the URL part of Text and preselects that option on the
   * next visit.
   */
  private ElementContainer switchFreePageLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable, String linkUrl, HttpServletRequest req)
  {
    Theme theme = EditThemeResolver.getEditTheme(req);
    List<Page> freePages = theme.getPages(FreePage.TYPE_ID);
    Select selectFreePage = new Select(P418.LINK_URL); 
      for (Page page : freePages) {
        // Matches by string, so the stored URL must equal the id's toString form to be
        // preselected; with no match the browser shows the first page.
        if (linkUrl.equals(page.getId().toString()))
            selectFreePage.addElement("<option selected value=\"" + page.getId() + "\">" + Utils.htmlentities(page.getName()) + " (" + page.getId() + ")" );
        else
            selectFreePage.addElement("<option value=\"" + page.getId() + "\">" + Utils.htmlentities(page.getName()) + " (" + page.getId() + ")" );
        }
    ElementContainer linkInputs = new ElementContainer();
      linkInputs.addElement(new BR().addElement(new HR())
          .addElement("&#160;")
          // Empty style field posted along with the link data
          .addElement(new Input().setType( "HIDDEN" ).setName( "style" ).setValue("") )
                .addElement(getLabel("select_freepage",lang))
                .addElement(new BR() )
                .addElement("&#160;")
                .addElement(selectFreePage)

        
          .addElement(new BR() )
          .addElement("&#160;")
          .addElement(getLabel("link_picture_url",lang))
          .addElement(new BR() )
          .addElement("&#160;" )
          .addElement(new Input().setType("TEXT").setName(P418.LINK_PICTURE).setValue(picture).setSize(70) )
          .addElement(new BR() )
          .addElement("&#160;" )
          .addElement(getLabel("link_alt_text",lang) )
          .addElement(new BR() )
          .addElement("&#160;" )
          .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) ) 

          .addElement(new BR() )
          .addElement(new BR() )

          .addElement(
            new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) )
          .addElement(
            "" + getLabel("onmouseover",lang))
          .addElement(
            new BR() )

          .addElement(
            new HR() )

          .addElement(
            "&#160;" )
          .addElement(
            getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
          .addElement(
            new BR() )
          .addElement(
            "&#160;" )
          .addElement(
            new Input().setName(P418.LINK_TEXT).setType("TEXT").setSize(40).setValue(linkText) )
          );
          linkInputs.addElement(styleTable);

          return linkInputs;
  }  
 
  /**
   * Works like switchFreePageLink but lists pages of the wysiwyg free page type; both builders
   * reuse the select_freepage label and the linkURL field.
   */
  private ElementContainer switchWysiwygPageLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable, String linkUrl, HttpServletRequest req)
  {
    Theme theme = EditThemeResolver.getEditTheme(req);
    List<Page> freePages = theme.getPages(WysiwygFreePage.TYPE_ID);
    Select selectFreePage = new Select(P418.LINK_URL);
        for (Page page : freePages) {
        	if (linkUrl.equals(page.getId().toString()))
        		selectFreePage.addElement("<option selected value=\"" + page.getId() + "\">" + Utils.htmlentities(page.getName()) + " (" + page.getId() + ")" );
        	else
        		selectFreePage.addElement("<option value=\"" + page.getId() + "\">" + Utils.htmlentities(page.getName()) + " (" + page.getId() + ")" );
        }
    ElementContainer linkInputs = new ElementContainer();
      linkInputs.addElement(new BR().addElement(new HR())
          .addElement("&#160;")
          // Empty style field posted along with the link data
          .addElement(new Input().setType( "HIDDEN" ).setName( "style" ).setValue("") )
                .addElement(getLabel("select_freepage",lang))
                .addElement(new BR() )
                .addElement("&#160;")
                .addElement(selectFreePage)

        
          .addElement(new BR() )
          .addElement("&#160;")
          .addElement(getLabel("link_picture_url",lang))
          .addElement(new BR() )
          .addElement("&#160;" )
          .addElement(new Input().setType("TEXT").setName(P418.LINK_PICTURE).setValue(picture).setSize(70) )
          .addElement(new BR() )
          .addElement("&#160;" )
          .addElement(getLabel("link_alt_text",lang) )
          .addElement(new BR() )
          .addElement("&#160;" )
          .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15) ) 

          .addElement(new BR() )
          .addElement(new BR() )

          .addElement(
            new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated ) )
          .addElement(
            "" + getLabel("onmouseover",lang))
          .addElement(
            new BR() )

          .addElement(
            new HR() )

          .addElement(
            "&#160;" )
          .addElement(
            getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
          .addElement(
            new BR() )
          .addElement(
            "&#160;" )
          .addElement(
            new Input().setName(P418.LINK_TEXT).setType("TEXT").setSize(40).setValue(linkText) )
          );
          linkInputs.addElement(styleTable);

          return linkInputs;
  }  
  
  /**
   * Wishlist link inputs with the wishlist_button image set, matching the other button-table
   * builders.
   */
  private ElementContainer switchWishlistPageLink(String lang, String linkAltText, boolean animated, String linkText, String picture, Table styleTable)
  {
    ElementContainer linkInputs = new ElementContainer();
      linkInputs.addElement(new BR()).addElement(new HR())
        .addElement(getLabel("wishlist_picture_url",lang))
        .addElement(new BR() )
        .addElement(getButtonImageSelectTable(lang,"wishlist_button",picture,0)
        )
        .addElement("&#160;")
        .addElement(getLabel("link_alt_text",lang) )
        .addElement(new BR() )
        .addElement("&#160;" )
        .addElement(new Input().setType("TEXT").setName(P418.LINK_ALT_TEXT).setValue(linkAltText).setSize(15)
        )
        .addElement(new BR() )
        .addElement(new BR() )
        .addElement(
          new Input().setType( "CHECKBOX" ).setName( "onmouseover" ).setChecked( animated )
        )
        .addElement(
          "" + getLabel("onmouseover",lang) )
        .addElement(
          new BR() )

        .addElement(
          new HR() )

        .addElement(
          "&#160;" )
        .addElement(
          getLabel("link_text",lang) + " " + getLabel("if_empty_use_picture",lang) )
        .addElement(
          new BR() )
        .addElement(
          "&#160;" )
        .addElement(
          new Input().setType("TEXT").setName(P418.LINK_TEXT).setSize(70).setValue(linkText)
        );

      linkInputs.addElement(styleTable);

      return linkInputs;
  }
  
  /**
   * Builds the Structure select over every file FileKeeper lists under html, using paths relative
   * to html so that option values match the paths switchFileLink splits.
   */
  private Select fileSelect(DBModel model, String lang, String structure) throws Exception 
  {
    Select fileSelect = new Select().setName("Structure");
    FileKeeper fileKeeper = FileKeeper.getInstance(model.getDatabaseName());
    List<SmileFile> files = fileKeeper.getAllFiles("html");
    SmileFile selectedFile = null;
    Option[] options = new Option[files.size()];
    for (int i = 0; i < files.size(); i++) {
      SmileFile file = files.get(i);
      // Normalises separators to slashes, then strips the leading segments: a directory a/html
      // gives an empty prefix and a/html/docs gives docs/, so a file there gets the value
      // docs/manual.pdf.
      String fileDir = file.getDir().replace("\\", "/");
      fileDir = fileDir.substring(fileDir.indexOf("/")+1);
      if (fileDir.equals("html")) {
        fileDir = "";
      } else {
        fileDir = fileDir.substring(fileDir.indexOf("/")+1)+"/";
      }
      options[i] = new Option(fileDir+file.getName()).addElement(fileDir+file.getName());
      // An exact string match against the stored Structure marks that option as selected.
      if ((fileDir+file.getName()).equals(structure)) {
        selectedFile = file;
        options[i].setSelected(true);
      }
    }
    // The leading option has an empty value. It is labelled as a prompt when no stored file
    // matched and as a way to clear the choice when one did, and choosing it saves an empty
    // Structure.
    if (selectedFile == null) {
      fileSelect.addElement(new Option("").addElement(""+getLabel("select_file_for_use",lang)));
    } else {
      fileSelect.addElement(new Option("").addElement(""+getLabel("dont_use_file",lang)));
    }
    // The file options are added after the empty option, so the empty option stays first in the
    // list.
    fileSelect.addElement(options);
    return fileSelect;
  }
  
  /**
   * Builds a font definition from the posted font fields, turning missing ones into empty strings.
   * Any non-empty bold, italic or underline value switches that style on, as a checked checkbox
   * would post.
   */
  private FontDefinitionParser getFont(HttpServletRequest req) 
  {
      String fontColor     = req.getParameter("fontColor");
      String fontSize      = req.getParameter("fontSize");
      String fontFace      = req.getParameter("fontType");
      String fontBold      = req.getParameter("fontStyleBold");
      String fontItalic    = req.getParameter("fontStyleItalic");
      String fontUnderline = req.getParameter("fontStyleUnderline");

      if( fontColor == null ) fontColor = "";
      if( fontSize == null ) fontSize = "";
      if( fontFace == null ) fontFace = "";
      if( fontBold == null ) fontBold = "";
      if( fontItalic == null ) fontItalic = "";
      if( fontUnderline == null ) fontUnderline = "";

      FontDefinitionParser parse = new FontDefinitionParser(); 
      FontAttributes attribs = new FontAttributes();

      attribs.setColor(fontColor);
      attribs.setSize(fontSize);
      attribs.setFace(fontFace);
      if (!fontUnderline.equals("")) {
        parse.setFontStyleUnderline();
      }
      if (!fontItalic.equals("")) {
        parse.setFontStyleItalic();
      }
      if (!fontBold.equals("")) {
        parse.setFontStyleBold();
      }
      parse.setAttributes(attribs);
      return parse;
      
  }
  
	// ElementData interface
  /* (non-Javadoc)
	 * @see jalnotia.sse.client.ElementData#getElementType()
	 */
	public int getElementType()
	{
		// Reports this servlet as the editor for link elements through the ElementData contract.
		return ElementData.MOD_LINK_ELEMENT;
	}
}
