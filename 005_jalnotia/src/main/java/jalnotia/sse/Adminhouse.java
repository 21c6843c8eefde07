package jalnotia.sse;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Applet;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Comment;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Meta;
import org.apache.ecs.html.NOBR;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Param;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.Title;
import org.apache.log4j.Logger;

import jalnotia.sse.util.CellStyleAttributes;
import jalnotia.sse.util.FontAttributes;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.tools.ui.web.TabGenerator;
import jalnotia.util.LabelProvider;
import jalnotia.util.LabelResource;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.AccessDeniedException;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.operator.OperatorDefaults;
import jalnotia.workspace.system.domain.AccessZone;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.view.util.WorkspaceHelpLinkResource;
import jalnotia.workspace.view.util.WorkspaceLabelProvider;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Please note that this class is not synchronized.
 *
 * Superclass for Admin servlets.
 */
public class Adminhouse extends ShopEngine implements Serializable, LabelProvider
{

    private static Logger logger = Logger.getLogger(Adminhouse.class);
    
    private static TabGenerator tabGenerator = 
        new TabGenerator(HtmlRoot+"pics/", 
                         WorkspaceLabelProvider.INSTANCE,
                         WorkspaceHelpLinkResource.INSTANCE);

    public final static String CARDTABLE_BG_COLOR = "#EEEEEE";

    public final static String MENU_ROOT          = "/jalnotia/sse/";
    public final static String MENU_EXTENSION     = ".menu";

    public final static String PRODUCTS_MANAGEMENT   = "product";
    public final static String ORDERS_MANAGEMENT     = "order";
    public final static String CUSTOMERS_MANAGEMENT  = "customer";
    public final static String APPEARANCE_MANAGEMENT = "appearance";
    public final static String MARKETING_MANAGEMENT  = "marketing";
    public final static String CSV_TRANSFER          = "csv";
    public final static String ADMIN                 = "admin";
    public final static String PAYMENT               = "payment";
    public final static String PUBLISHER             = "publisher";

    final static int SPACE_ON_CARDTABLE = 5;


    public final static String STATUS_INDICATOR_JS_METHOD = "statusIndicator_setStatus";
    public final static String STATUS_INDICATOR_HIDE_ALL  = "statusIndicator_hideAll();";

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }


    /**
     * Checks if user has opened an admin session.
     *
     * @param req the HttpServletRequest
     * @param res the HttpServletResponse
     *
     * @exception ServletException, IOException, AccessDeniedException
     *
     * @return the session
     */
    public final static HttpSession getSession(HttpServletRequest req,
                                               HttpServletResponse res)
        throws ServletException, IOException, AccessDeniedException
    {
        // set CP headers
        res.setHeader("P3P",WorkspaceDefaults.getP3PCompactPolicyHeader());

        req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());

        HttpSession session = req.getSession(true);

        String user =
                (String) session.getAttribute("sse.admin.user");

        if (user == null || user.equals(""))
        {
            res.sendRedirect(AdminRoot+
                             "Login?"+
                             "Logout"+
                             "=please"+
                             "&"+
                             "errorcode"+
                             "="+
                             3);
            throw new AccessDeniedException();
        }
        else
        {
            try
	        {
	            // Do not cache page.
	            res.setHeader("Pragma","No-cache");
	            res.setDateHeader("Expires", 0);
	            res.setHeader("Cache-Control","no-cache");
            }
            catch (Exception e)
            {
                logger.error("An error has occured in getSession-method",e);
                return null;
            }
        }
        return session;
    }

    /**
     * Checks if user has opened an admin session.
     *
     * @param req the HttpServletRequest
     * @param res the HttpServletResponse
     * @param module the module, where the user was when this method got called
     *               used for return links, null for no return link.
     * @param zone the database zone (for the accesszone check),
     *             null for no accesszone check
     * @exception ServletException, IOException, AccessDeniedException
     *
     * @return the session
     */
    public final static HttpSession getSession(HttpServletRequest req,
                                               HttpServletResponse res,
                                               String module,
                                               String zone)
        throws ServletException, IOException, AccessDeniedException
    {
        // set CP headers
        res.setHeader("P3P",WorkspaceDefaults.getP3PCompactPolicyHeader());

        req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());

        HttpSession session = req.getSession(true);

        String user =
                (String) session.getAttribute("sse.admin.user");
        
        String db =
            (String) session.getAttribute("sse.admin.database");

        if (user == null || (zone != null && !hasAccessRight(user, db, zone)))
        {
            res.sendRedirect(AdminRoot+
                             "Login?"+
                             "Logout"+
                             "=please"+
                             "&"+
                             "errorcode"+
                             "="+
                             3);
            throw new AccessDeniedException();
        }

        // Do not cache page.
        res.setHeader("Pragma","No-cache");
        res.setDateHeader("Expires", 0);
        res.setHeader("Cache-Control","no-cache");
        
        // set module return URL
        setModuleURL(req, module);

        return session;
    }
    
    /**
     * Sets the module return URL to session.
     * 
     * @param request the servlet request
     * @param module the module
     */
    public static void setModuleURL(HttpServletRequest request, String module)
    {
        if (module == null || !request.getMethod().equals("GET"))
        {
            return;
        }
        
        String url = request.getRequestURI();
        if (request.getQueryString() != null)
        {
            url += "?"+request.getQueryString();
        }
        
        request.getSession().setAttribute("sws.module_url."+module, url);
    }


    /**
     * Checks if user has opened an admin session. Used by all servlets which
     * are used as downloaderservlets (and thus have no access to parameters).
     *
     * @param req the HttpServletRequest
     * @param res the HttpServletResponse
     * @param module the module, where the user was when this method got called
     *               used for return links, null for no return link.
     * @param zone the database zone (for the accesszone check), null for no
     *             accesszone check.
     * @exception ServletException, IOException, AccessDeniedException
     *
     * @return the session
     */
    public final HttpSession getSessionForDownloaderServlets(
        HttpServletRequest req,
        HttpServletResponse res,
        String             module,
        String             zone)
        throws ServletException, IOException, AccessDeniedException
    {
        // set CP headers
        res.setHeader("P3P",WorkspaceDefaults.getP3PCompactPolicyHeader());

        req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());

        HttpSession session = req.getSession(true);

        String user     = (String)session.getAttribute("sse.admin.user");
        String dbserver = (String)session.getAttribute("sse.admin.database");

        if (user == null || (zone != null && !hasAccessRight(user, dbserver, zone)))
        {
             res.sendRedirect(AdminRoot+"Login");
             throw new AccessDeniedException();
        }

        return session;
    }


    /**
     * Checks the user's access rights to the given zone
     *
     * @param user the user
     * @param database the database
     * @param zone the zone to check for
     *
     * @return true if the user has access to the zone, false
     *         otherwise
     */
    public final static boolean hasAccessRight(String user,
                                               String database,
                                               String zone)
    {
            if (user == null ||
                user.equals("") ||
                database == null ||
                database.equals(""))
                {
                return false;
            }

            try
            {

                UserManager manager = ManagerFactoryLocator.
                    getManagerFactory().getUserManager();

                User thisUser = manager.loadByUserId(user);
                AccessZone aZone = AccessZone.valueOf(zone.toUpperCase());

                if (!thisUser.hasAccess(aZone)){
                    return false;
                }

                return true;
            }
            catch (Exception e)
            {
                logger.error("An error has occured in hasAccessRight-method",e);
                return false;
            }
    }

    /**
     * Returns the initial HTML head.
     * It contain the following information:
     *     Page title
     *     Meta info about charset
     *     Basic stylesheet
     *     JavaScript libraries
     *
     *     @param title the title of the html page
     *
     * @return the new Head element
     */
    public static Head getHead(String title)
    {
        Head head = new Head().
            addElement("\n").
            addElement(
                new Meta().
                    setHttpEquiv("Content-Type").
                    setContent(getContentType())
                        ).
            addElement(new Comment(BuildConstants.getHtmlSourceComment())).
            addElement(new Title(title)).
            addElement(new Link()
                       .setRel("stylesheet")
                       .setType("text/css")
                       .setHref(HtmlRoot+"general/smilestyle.css")).
            addElement(new Script().
                       setSrc(HtmlRoot+"general/global.js").
                       setType("text/javascript").
                       setLanguage("JavaScript")
                      );

        return head;
    }


    /**
     * Returns the initial HTML head.
     * It contain the following information:
     *     Page title
     *     Meta info about charset
     *     Basic stylesheet
     *     JavaScript libraries
     *
     * @return the new Head element
     */
    public static Head getHead()
    {
        return getHead("Jalnotia Workspace");
    }


    /**
     * Returns the Body tag with its onload handler.
     */
    public final static Body getBody()
    {
        Body body = new Body();
        body.setOnLoad("cleanForm();"+
                       "if(parent.nav && parent.nav.createMenus) parent.nav.createMenus();");
        return body;
    }


    /**
     * Returns the user's access rights
     *
     * @param user the user
     * @param database the database
     *
     * @return the user's access rights
     */
    public HashSet getAccessRights(String user,String database)
    {

        UserManager manager = ManagerFactoryLocator.
                                    getManagerFactory().getUserManager();

        User thisUser = manager.loadByUserId(user);

        return (HashSet) thisUser.getRightNames();
    }


    /**
     *
     * Returns a cardTable in the admin look for the specified parameters.
     *
     * @param session   the session
     * @param param     the header of the tab set
     * @param selectedCard    the selected card
     * @param element   an element for all cards
     * @param module    The module (jalnotia/sse/module.menu defines the
     *                  menu for the page module in question).
     *
     * @return ElementContainer one element including all kinds of tables
     *                          drawing a small stack of cards.
     */
    public final static ElementContainer getCardTable(HttpSession session,
                                                      int param,
                                                      int selectedCard,
                                                      Element element,
                                                      String module)
    {
        return getCardTable(session, param, selectedCard, null, element, module, null);
    }

    /**
     *
     * Returns a cardTable in the admin look for the specified parameters.
     *
     * @param session   the session
     * @param param     the header of the tab set
     * @param selectedCard    the selected card
     * @param parameters      extra parameters for the tab set. Can be null.
     * @param element   an element for all cards
     * @param module    The module (jalnotia/sse/module.menu defines the
     *                  menu for the page module in question).
     *
     * @return ElementContainer one element including all kinds of tables
     *                          drawing a small stack of cards.
     */
    public final ElementContainer getCardTable(HttpSession session,
                                                      int param,
                                                      int selectedCard,
                                                      String parameters,
                                                      Element element,
                                                      String module)
    {
        return getCardTable(session, param, selectedCard, parameters, element, module, null);
    }

    
    /**
    *
    * Returns a cardTable in the admin look for the specified parameters.
    *
    * @param session   the session
    * @param param     the header of the tab set
    * @param selectedCard    the selected card
    * @param parameters      extra parameters for the tab set. Can be null.
    * @param element   an element for all cards
    * @param module    The module (jalnotia/sse/module.menu defines the
    *                  menu for the page module in question).
    * @param width     the width of the cardtable (can be null)
    *
    * @return ElementContainer one element including all kinds of tables
    *                          drawing a small stack of cards.
    */
    public final static ElementContainer getCardTable(HttpSession session,
                                                      int param,
                                                      int selectedCard,
                                                      String parameters,
                                                      Element element,
                                                      String module,
                                                      String width)
    {
        ElementContainer cardtable = null;

        String user = (String)session.getAttribute("sse.admin.user");
        String lang = (String)session.getAttribute("sse.admin.lang");

        if (user == null) return null;
        try{
            UserManager manager = ManagerFactoryLocator.
                                getManagerFactory().getUserManager();

            HashSet rights =
                (HashSet)manager.loadByUserId(user).getRightNames();

            String menuFile = MENU_ROOT+module+MENU_EXTENSION;

            cardtable =
                tabGenerator.getTabSet(param, selectedCard, element,
                                       menuFile, rights,
                                       parameters,
                                       width,
                                       lang);
         }
         catch(Exception e)
         {
            logger.error("In getCardTable", e);

            cardtable = new ElementContainer().addElement(element);
         }
         return cardtable;
    }

    /**
     *
     * Returns a onecard in the admin look for the specified parameters.
     *
     * @param lang      the  language id
     * @param label     a String for the texts on the card
     * @param element   a gui with "option table" and "call for action" in it
     * @param module    The path for menu choices
     * @param helpLocator the helplocator for the current location
     * @param width     the width (can be null)
     *
     * @return ElementContainer one element including all kinds of tables
     *                          drawing a small stack of cards.
     */
    public final ElementContainer getOneCard(String label,
                                             Element element,
                                             String module,
                                             String helpLocator,
                                             String width,
                                             String lang)
    {
        String[] labels = { label };

        ElementContainer cardtable =
                        tabGenerator.getTabSet(labels,
                                               null,
                                               0,
                                               null,
                                               element,
                                               module,
                                               helpLocator,
                                               true,
                                               width,
                                               lang);
      return cardtable;
    }

    /**
     *
     * Returns a onecard in the admin look for the specified parameters.
     *
     * @param lang      the  language id
     * @param label     a String for the texts on the card
     * @param element   a gui with "option table" and "call for action" in it
     * @param module    The path for menu choices
     * @param helpLocator the helplocator for the current location
     *
     * @return ElementContainer one element including all kinds of tables
     *                          drawing a small stack of cards.
     */
    public final ElementContainer getOneCard(String label,
                                             Element element,
                                             String module,
                                             String helpLocator,
                                             String lang)
    {
        String[] labels = { label };

        ElementContainer cardtable =
                        tabGenerator.getTabSet(labels,
                                               null,
                                               0,
                                               null,
                                               element,
                                               module,
                                               helpLocator,
                                               true,
                                               null,
                                               lang);
      return cardtable;
    }

    /**
     * Returns a block ("one line" table) containing the buttons "OK" and
     * "Cancel".
     *
     * @param lang the language
     *
     * @return the button table
     */
    public final Table getButtonTable(String lang)
    {
        return getButtonTable(null,
                              null,
                              getLabel("ok_button",lang),
                              getLabel("cancel_button",lang));
    }

    /**
     * Returns a block ("one line" table) containing the buttons "OK" and
     * "Cancel".
     *
     * @param onOkClick      the onClick the ok button
     * @param onCanceleClick the onClick the Cancel button
     * @param lang           the language
     *
     * @return the button table
     */
    public final Table getButtonTable(String onOkClick,
                                      String onCanceleClick,
                                      String lang)
    {
        return getButtonTable(onOkClick,
                              onCanceleClick,
                              getLabel("ok_button",lang),
                              getLabel("cancel_button",lang));
    }

    public static final Table getButtonTable(String onOkClick,
                                             String onCanceleClick,
                                             String okLabel,
                                             String cancelLabel)
    {

        Input accept = new Input("button", "accept", "    "+okLabel+"    " );
        accept.setOnClick(onOkClick==null?"Submit(1)":onOkClick);
        Input cancel = new Input("button", "cancel", "   "+cancelLabel+"   " );
        cancel.setOnClick(onCanceleClick==null?"Submit(0)":onCanceleClick);

        Table table = new Table().
            setBorder(0).
            setWidth("80%").
            setAlign("center").
            setCellSpacing(0).
            setCellPadding(0).
            addElement(new TR().
                       addElement(new TD().setAlign("right").
                                  addElement(accept).
                                  addElement("&#160;").
                                  addElement("&#160;").
                                  addElement(cancel)
                             )
                  );

        return table;
    }

    /**
     * Creates user interface for selecting a predefined button image.
     *
     * @param UIlang UI language
     * @param type the button type
     * @param selected_button_image The selected image URL
     * @param index the index number if the same UI is displayed multiple times.
     * @return Element to add to GUI
     */
    public final Table getButtonImageSelectTable(String UIlang,
                                                 String type,
                                                 String selected_button_image, int index)
    {
        ResourceBundle resource = null;
        String PictureRoot = "";
        String[] directories = null;
        String label = getLabel("general_buttons",UIlang);
        String button_image_src = HtmlRoot+"/pics/transparent_preview_button.gif";
        String file_name = "";
        Locale locale   = new Locale(UIlang.toLowerCase(),UIlang.toUpperCase());

        try {
            resource = ResourceBundle.getBundle("jalnotia.sse.appearance",locale);
        }
        catch(Exception e) {
            logger.error("Cannot find jalnotia.sse.appearance_"+UIlang+".properties." +
                              " Using default buttons (english)",e);

            try {
                resource = ResourceBundle.getBundle("jalnotia.sse.appearance",new Locale("en","US"));
            }
            catch(Exception ex) {
                logger.error("Cannot find jalnotia.sse.appearance_"+UIlang+".properties",ex);
            }
        }



        try {
            PictureRoot = OperatorDefaults.getHtmlRoot()+"pics/example_themes/";
            directories = Utils.split(resource.getString("button_set_directories").trim(),",");
            file_name = resource.getString(type+".file_name").trim();
            label = getLabel("general_buttons",UIlang);
        }
        catch (MissingResourceException e) {
            logger.error("Can't find resource for button "+type,e);
        }

        Select select = new Select().setName("general_buttons_"+index);
        select.setOnChange("button_image_"+index+".src = document.forms[0].general_buttons_"+
                           index+".options[general_buttons_"+index+".selectedIndex].value;");
        select.addElement(new Option().
                          setValue(button_image_src).addElement(label));

        for (int i = 0; i < directories.length; i++)
        {
            boolean match = (PictureRoot+directories[i]+file_name).equals(selected_button_image);
            select.addElement( new Option()
                               .setValue(PictureRoot+directories[i]+file_name)
                               .setSelected(match))
                               .addElement(label+" "+(i+1));
            if (match)
            {
                button_image_src = PictureRoot+directories[i]+file_name;
            }
        }
        Input button = new Input().
            setType("button").
            setValue(getLabel("select", UIlang));
        button.setOnClick("document.forms[0].button_image_src_"+index+".value=document.forms[0].general_buttons_"+index+".options[general_buttons_"+index+".selectedIndex].value;");
        IMG image = new IMG().setName("button_image_"+index)
                        .setSrc(button_image_src).setAlt("");

        Element user_memory = getUserMemory("URL",
                                            "document.forms[0].button_image_src_"+index, UIlang);

        Table table =
            new Table().addElement(new TR().
                                   addElement(new TD().setWidth("75%").setAlign("left").
                                              addElement(new Input().setType("text").
                                                         setName("button_image_src_"+index).
                                                         setValue(Utils.htmlentities(TextUtils.getNullAsEmpty(
                                                                                         selected_button_image))).setSize(40)
                                                       )
                                             ).
                                   addElement(new TD().setWidth("25%").setAlign("left").addElement(user_memory))
                                ).
            addElement(new TR().addElement( new TD().setColSpan(2).
                                        setWidth("100%").setAlign("left").
                                        addElement(select).addElement(button).addElement(image)
                                      )

                    );
        return table;
    }


    /**
     * Creates the default style GUI.
     *
     * @param lang the language of labels
     * @param formName The name of the calling form.
     * @param bgColor Background color of preview.
     * @param fontStyle FontStyle object.
     *
     * @return the style table
     */
    public final Table getStyleTable(String lang,
                                      String formName,
                                      String bgColor,
                                      FontDefinitionParser fontStyle)
    {
        FontAttributes fAttr = fontStyle.getFontAttributes();

        return getStyleTable(lang, formName, bgColor,
                             fAttr.getColor(), fAttr.getFace(),
                             fAttr.getSize(),
                             fontStyle.isFontStyleBold(),
                             fontStyle.isFontStyleItalic(),
                             fontStyle.isFontStyleUnderline(),
                             true);
    }

    /**
     * Creates the default style GUI.
     *
     * @param lang the language of labels
     * @param formName The name of the calling form.
     * @param fontStyle FontStyle object.
     *
     * @return the style table
     */
    public final Table getStyleTable(String lang,
                                      String formName,
                                      FontDefinitionParser fontStyle)
    {
        FontAttributes fAttr = fontStyle.getFontAttributes();

        return getStyleTable(lang, formName,
                             fAttr.getColor(), fAttr.getFace(),
                             fAttr.getSize(),
                             fontStyle.isFontStyleBold(),
                             fontStyle.isFontStyleItalic(),
                             fontStyle.isFontStyleUnderline(),
                             true);
    }

    /**
     * Creates the default style GUI.
     *
     * @param lang the language of labels
     * @param formName The name of the calling form.
     * @param bgStyle background styleattributes.
     * @param fontStyle FontStyle object.
     *
     * @return the style table
     */
    public final Table getStyleTable(String lang,
                                      String formName,
                                      CellStyleAttributes bgStyle,
                                      FontDefinitionParser fontStyle)
    {
        FontAttributes fAttr = fontStyle.getFontAttributes();

        return getStyleTable(lang, formName, bgStyle.getBgColor(),
                             fAttr.getColor(), fAttr.getFace(),
                             fAttr.getSize(),
                             fontStyle.isFontStyleBold(),
                             fontStyle.isFontStyleItalic(),
                             fontStyle.isFontStyleUnderline(),
                             true);
    }

    /**
     * Returns the default style GUI.
     *
     * @param lang the language of labels
     * @param formName The form name
     * @param bgColor Background color of preview.
     * @param fontColor Font color syle.
     * @param fontFace font fontface
     * @param fontSize Font size.
     * @param bold is text in bold or not
     * @param italic is text in italic or not
     * @param underline is text underlined or not
     *
     * @return the table that enables style selection.
     */
    public final Table getStyleTable(String lang,
                                     String formName,
                                     String bgColor,
                                     String fontColor,
                                     String fontFace,
                                     String fontSize,
                                     boolean bold,
                                     boolean italic,
                                     boolean underline)
    {
            return getStyleTable(lang, formName, bgColor, fontColor, fontFace, fontSize,
                                 bold, italic, underline, true);
    }


    /**
     * Returns the default style GUI.
     *
     * @param lang the language of labels
     * @param formName The form name
     * @param bgColor Background color of preview.
     * @param fontColor Font color syle.
     * @param fontFace font fontface
     * @param fontSize Font size.
     * @param bold is text in bold or not
     * @param italic is text in italic or not
     * @param underline is text underlined or not
     * @param script whether to include the style preview script
     *
     * @return the table that enables style selection.
     */
    public final Table getStyleTable(String lang,
                                     String formName,
                                     String bgColor,
                                     String fontColor,
                                     String fontFace,
                                     String fontSize,
                                     boolean bold,
                                     boolean italic,
                                     boolean underline,
                                     boolean script)
    {
        String formReference = "document."+formName;
        String defaultColor = "#EEEEEE";
        String defaultFontColor = defaultColor;
        String alertImage   = "alert_19x19.gif";

        Element bgColorMemory =
            getUserMemory("BG_COLOR",formReference+".bgColor", lang);

        Element fontColorMemory =
            getUserMemory("FONT_COLOR",formReference+".fontColor", lang);

        //Select "font types"
        Select fontFaceSelect = new Select().setName("fontType");
        fontFaceSelect.setOnChange("updatePreviewApplet("+formReference+")");
        String[] faceOptions = Utils.split(getLabel("font_types",lang),"|");
        for(int i = 0; i<faceOptions.length; i++) {
            boolean match = fontFace.equals(faceOptions[i]);
            fontFaceSelect.addElement( new Option()
                                       .setValue(faceOptions[i])
                                       .setSelected(match))
                                       .addElement(faceOptions[i]);
        }

        //Select "font sizes"
        Select fontSizeSelect = new Select().setName("fontSize");
        fontSizeSelect.setOnChange("updatePreviewApplet("+formReference+")");
        String[] sizeOptions = Utils.split(getLabel("font_sizes",lang),",");
        for(int i = 0; i<sizeOptions.length; i++) {
            boolean match = fontSize.equals(sizeOptions[i]);
            fontSizeSelect.addElement( new Option().
                                       setValue(sizeOptions[i])
                                       .setSelected(match))
                                       .addElement(sizeOptions[i]);
        }


        Input bgColorInput = new Input().setType("text")
                                        .setName("bgColor")
                                        .setValue(Utils.htmlentities(bgColor))
                                        .setSize(7)
                                        .setMaxlength(20);

        bgColorInput.setOnChange("updateBgPreview("+formReference+")");
        bgColorInput.setOnFocus("updateBgPreview("+formReference+")");

        Input fontColorInput = new Input().setType("text")
                                          .setName("fontColor")
                                          .setValue(Utils.htmlentities(fontColor))
                                          .setSize(7)
                                          .setMaxlength(20);

        fontColorInput.setOnChange("updateFontPreview("+formReference+")");
        fontColorInput.setOnFocus("updateFontPreview("+formReference+")");


        //bold
        Input boldInput =
            new Input("checkbox", "fontStyleBold", "bold").
                setChecked(bold)
                    .addElement(getLabel("font_bold",lang));
        boldInput.setOnClick("updatePreviewApplet("+formReference+")");
        //italic
        Input italicInput =
            new Input("checkbox", "fontStyleItalic", "italic").
                 setChecked(italic)
                     .addElement(getLabel("font_italic",lang));
        italicInput.setOnClick("updatePreviewApplet("+formReference+")");
        //Underline
        Input underlineInput =
            new Input("checkbox", "fontStyleUnderline", "underline").
                setChecked(underline)
                    .addElement(getLabel("font_underline",lang));
        underlineInput.setOnClick("updatePreviewApplet("+formReference+")");

        //fontstyle table
        Table fontStyleTable =
            new Table()
            .setWidth("100%")
            .setAlign("left")
            .setBorder(0)
            .setCellPadding(2)
            .setCellSpacing(0)
            .addElement(new TR()
                        .addElement(new TD().setWidth("33%")
                                    .setAlign("left")
                                    .addElement(boldInput))
                        .addElement(new TD()
                                    .setWidth("33%")
                                    .setAlign("left")
                                    .addElement(italicInput))
                        .addElement(new TD().setWidth("34%")
                                    .setAlign("left")
                                    .addElement(underlineInput)));


        //style table
        Table styleTable = new Table()
            .setWidth("60%")
            .setAlign("center")
            .setBorder(0)
            .setCellPadding(2)
            .setCellSpacing(0);
        if (script)
        {
            styleTable.addElement(new Script()
                                  .setType("text/javascript")
                                  .setLanguage("JavaScript")
                                  .setSrc(HtmlRoot+"StylePreview.js"));
        }
        styleTable.addElement(new TR()
                              .addElement(new TD()
                                          .setWidth("50%") //background
                                          .setAlign("left")
                                          .addElement(
                                              getLabel("background_color",lang)))
                              .addElement(new TD()
                                          .setWidth("50%") //font color
                                          .setAlign("left")
                                          .addElement(
                                              getLabel("font_color",lang))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .setWidth("50%") //background
                                    .setAlign("left")
                                    .addElement(
                                        new Applet()
                                        .setCode("ColorPreview.class")
                                        .setArchive("applet_util.jar,color_preview.jar")
                                        .setCodeBase(AppletCodebase)
                                        .setName("BgColorPreview")
                                        .setWidth(20)
                                        .setHeight(20)
                                        .addElement(
                                            new Param()
                                            .setName("bgColor")
                                            .setValue(Utils.htmlentities(bgColor)))
                                        .addElement(
                                            new Param().setName("defaultColor")
                                            .setValue(defaultColor))
                                        .addElement(
                                            new Param().setName("alert")
                                            .setValue(alertImage))
                                        .addElement(
                                            new Param().setName("target")
                                            .setValue("document."+
                                                      formName+".bgColor"))
                                        .addAttribute("mayscript","ECS_NO_ATTRIBUTE_VALUE"))
                                    .addElement("&#160;")
                                    .addElement(bgColorInput)
                                    .addElement("&#160;")
                                   .addElement(bgColorMemory)
                                    )
                        .addElement(new TD()
                                    .setWidth("50%") //font color
                                    .setAlign("left")
                                    .addElement(
                                        new Applet()
                                        .setCode("ColorPreview.class")
                                        .setArchive("applet_util.jar,color_preview.jar")
                                        .setCodeBase(AppletCodebase)
                                        .setName("FontColorPreview")
                                        .setWidth(20)
                                        .setHeight(20)
                                        .addElement(
                                            new Param()
                                            .setName("bgColor").setValue(Utils.htmlentities(fontColor)))
                                        .addElement(
                                            new Param().setName("defaultColor")
                                            .setValue(defaultColor))
                                        .addElement(
                                            new Param().setName("alert")
                                            .setValue(alertImage))
                                        .addElement(
                                            new Param().setName("target")
                                            .setValue("document."+
                                                      formName+".fontColor"))
                                        .addAttribute("mayscript","ECS_NO_ATTRIBUTE_VALUE")
                                        )
                                    .addElement("&#160;")
                                    .addElement(fontColorInput)
                                    .addElement("&#160;")
                                    .addElement(fontColorMemory)
                                    )
                        )
            .addElement(new TR()
                        .addElement(new TD().setWidth("50%")
                                    .setAlign("left")
                                    .addElement(getLabel("font_type",lang)))
                        .addElement(new TD().setWidth("50%")
                                    .setAlign("left")
                                    .addElement(getLabel("font_size",lang))))
            .addElement(new TR()
                        .addElement(new TD().setWidth("50%")
                                    .setAlign("left")
                                    .addElement(fontFaceSelect))
                        .addElement(new TD().setWidth("50%")
                                    .setAlign("left")
                                    .addElement(fontSizeSelect)))
            .addElement(new TR()
                        .addElement(new TD()
                                    .setWidth("100%")
                                    .setColSpan(2)
                                    .setAlign("left")
                                    .addElement(getLabel("font_style",lang))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .setWidth("100%")
                                    .setColSpan(2)
                                    .setAlign("left")
                                    .addElement(fontStyleTable)))
            .addElement(new TR().addElement(new TD().setWidth("100%")
                                            .setColSpan(2)
                                            .setAlign("left")
                                            .addElement(getLabel("preview",lang))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .setWidth("100%")
                                    .setColSpan(2)
                                    .setAlign("left")
                                    .addElement(
                                        new Applet()
                                        .setCode("Preview.class")
                                        .setArchive("applet_util.jar,preview.jar")
                                        .setCodeBase(AppletCodebase)
                                        .setName("Preview")
                                        .setWidth(500)
                                        .setHeight(40)
                                        .addElement(
                                            new Param().setName("previewString")
                                            .setValue(
                                                getLabel("preview_text",lang)))
                                        .addElement(
                                            new Param().setName("bgColor")
                                            .setValue(Utils.htmlentities(bgColor)))
                                        .addElement(
                                            new Param()
                                            .setName("defaultBgColor")
                                            .setValue(defaultColor))
                                        .addElement(
                                            new Param().setName("fontColor")
                                            .setValue(Utils.htmlentities(fontColor)))
                                        .addElement(
                                            new Param()
                                            .setName("defaultFontColor")
                                            .setValue(defaultFontColor))
                                        .addElement(
                                            new Param().setName("fontType")
                                            .setValue(Utils.htmlentities(fontFace)))
                                        .addElement(
                                            new Param().setName("fontSize")
                                            .setValue(Utils.htmlentities(fontSize)))
                                        .addElement(
                                            new Param().setName("bold")
                                            .setValue("" + bold))
                                        .addElement(
                                            new Param().setName("italic")
                                            .setValue("" + italic))
                                        .addElement(
                                            new Param().setName("underline")
                                            .setValue("" + underline)))));

        return styleTable;
    }


    /**
     * Returns the default style GUI.
     *
     * @param lang the language of labels
     * @param formName The form name
     * @param fontColor Font color syle.
     * @param fontFace font fontface
     * @param fontSize Font size.
     * @param bold is text in bold or not
     * @param italic is text in italic or not
     * @param underline is text underlined or not
     * @param script whether to include the style preview script
     *
     * @return the table that enables style selection.
     */
    public final Table getStyleTable(String lang,
                                     String formName,
                                     String fontColor,
                                     String fontFace,
                                     String fontSize,
                                     boolean bold,
                                     boolean italic,
                                     boolean underline,
                                     boolean script)
    {
        String formReference = "document."+formName;
        String defaultColor = "#EEEEEE";
        String defaultFontColor = defaultColor;
        String alertImage   = "alert_19x19.gif";

        Element fontColorMemory =
            getUserMemory("FONT_COLOR",formReference+".fontColor", lang);

        //Select "font types"
        Select fontFaceSelect = new Select().setName("fontType");
        fontFaceSelect.setOnChange("updatePreviewApplet("+formReference+")");
        String[] faceOptions = Utils.split(getLabel("font_types",lang),"|");
        for(int i = 0; i<faceOptions.length; i++) {
            boolean match = fontFace.equals(faceOptions[i]);
            fontFaceSelect.addElement( new Option()
                                       .setValue(faceOptions[i])
                                       .setSelected(match))
                                       .addElement(faceOptions[i]);
        }

        //Select "font sizes"
        Select fontSizeSelect = new Select().setName("fontSize");
        fontSizeSelect.setOnChange("updatePreviewApplet("+formReference+")");
        String[] sizeOptions = Utils.split(getLabel("font_sizes",lang),",");
        for(int i = 0; i<sizeOptions.length; i++) {
            boolean match = fontSize.equals(sizeOptions[i]);
            fontSizeSelect.addElement( new Option().
                                       setValue(sizeOptions[i])
                                       .setSelected(match))
                                       .addElement(sizeOptions[i]);
        }

        // Hidden background color, not edited here but still
        // provided for the preview applet.
        Input bgColorInput = new Input().setType("hidden")
                                        .setName("bgColor")
                                        .setValue("")
                                        .setSize(7)
                                        .setMaxlength(20);

        bgColorInput.setOnChange("updateBgPreview("+formReference+")");
        bgColorInput.setOnFocus("updateBgPreview("+formReference+")");

        Input fontColorInput = new Input().setType("text")
                                          .setName("fontColor")
                                          .setValue(Utils.htmlentities(fontColor))
                                          .setSize(7)
                                          .setMaxlength(20);

        fontColorInput.setOnChange("updateFontPreview("+formReference+")");
        fontColorInput.setOnFocus("updateFontPreview("+formReference+")");


        //bold
        Input boldInput =
            new Input("checkbox", "fontStyleBold", "bold").
                setChecked(bold)
                    .addElement(getLabel("font_bold",lang));
        boldInput.setOnClick("updatePreviewApplet("+formReference+")");
        //italic
        Input italicInput =
            new Input("checkbox", "fontStyleItalic", "italic").
                 setChecked(italic)
                     .addElement(getLabel("font_italic",lang));
        italicInput.setOnClick("updatePreviewApplet("+formReference+")");
        //Underline
        Input underlineInput =
            new Input("checkbox", "fontStyleUnderline", "underline").
                setChecked(underline)
                    .addElement(getLabel("font_underline",lang));
        underlineInput.setOnClick("updatePreviewApplet("+formReference+")");

        //fontstyle table
        Table fontStyleTable =
            new Table()
            .setWidth("100%")
            .setAlign("left")
            .setBorder(0)
            .setCellPadding(2)
            .setCellSpacing(0)
            .addElement(new TR()
                        .addElement(new TD().setWidth("33%")
                                    .setAlign("left")
                                    .addElement(boldInput))
                        .addElement(new TD()
                                    .setWidth("33%")
                                    .setAlign("left")
                                    .addElement(italicInput))
                        .addElement(new TD().setWidth("34%")
                                    .setAlign("left")
                                    .addElement(underlineInput)));


        //style table
        Table styleTable = new Table()
            .setWidth("60%")
            .setAlign("center")
            .setBorder(0)
            .setCellPadding(2)
            .setCellSpacing(0);
        if (script)
        {
            styleTable.addElement(new Script()
                                  .setType("text/javascript")
                                  .setLanguage("JavaScript")
                                  .setSrc(HtmlRoot+"StylePreview.js"));
        }
        styleTable.addElement(new TR()
                              .addElement(new TD()
                                          .setWidth("50%") //font color
                                          .setAlign("left")
                                          .addElement(
                                              getLabel("font_color",lang)))
                             )
            .addElement(new TR()
                        .addElement(new TD() // Font color applet
                                    .setWidth("50%")
                                    .setAlign("left")
                                    .addElement(bgColorInput)
                                    .addElement(
                                        new Applet()
                                        .setCode("ColorPreview.class")
                                        .setArchive("applet_util.jar,color_preview.jar")
                                        .setCodeBase(AppletCodebase)
                                        .setName("FontColorPreview")
                                        .setWidth(20)
                                        .setHeight(20)
                                        .addElement(
                                            new Param()
                                            .setName("bgColor").setValue(Utils.htmlentities(fontColor)))
                                        .addElement(
                                            new Param().setName("defaultColor")
                                            .setValue(defaultColor))
                                        .addElement(
                                            new Param().setName("alert")
                                            .setValue(alertImage))
                                        .addElement(
                                            new Param().setName("target")
                                            .setValue("document."+
                                                      formName+".fontColor"))
                                        .addAttribute("mayscript","ECS_NO_ATTRIBUTE_VALUE")
                                        )
                                    .addElement("&#160;")
                                    .addElement(fontColorInput)
                                    .addElement("&#160;")
                                   .addElement(fontColorMemory)
                                    )
                        )
            .addElement(new TR()
                        .addElement(new TD().setWidth("50%")
                                    .setAlign("left")
                                    .addElement(getLabel("font_type",lang)))
                        .addElement(new TD().setWidth("50%")
                                    .setAlign("left")
                                    .addElement(getLabel("font_size",lang))))
            .addElement(new TR()
                        .addElement(new TD().setWidth("50%")
                                    .setAlign("left")
                                    .addElement(fontFaceSelect))
                        .addElement(new TD().setWidth("50%")
                                    .setAlign("left")
                                    .addElement(fontSizeSelect)))
            .addElement(new TR()
                        .addElement(new TD()
                                    .setWidth("100%")
                                    .setColSpan(2)
                                    .setAlign("left")
                                    .addElement(getLabel("font_style",lang))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .setWidth("100%")
                                    .setColSpan(2)
                                    .setAlign("left")
                                    .addElement(fontStyleTable)))
            .addElement(new TR().addElement(new TD().setWidth("100%")
                                            .setColSpan(2)
                                            .setAlign("left")
                                            .addElement(getLabel("preview",lang))))
            .addElement(new TR()
                        .addElement(new TD()
                                    .setWidth("100%")
                                    .setColSpan(2)
                                    .setAlign("left")
                                    .addElement(
                                        new Applet()
                                        .setCode("Preview.class")
                                        .setArchive("applet_util.jar,preview.jar")
                                        .setCodeBase(AppletCodebase)
                                        .setName("Preview")
                                        .setWidth(550)
                                        .setHeight(40)
                                        .addElement(
                                            new Param().setName("previewString")
                                            .setValue(
                                                getLabel("preview_text",lang)))
                                        .addElement(
                                            new Param().setName("bgColor")
                                            .setValue(""))
                                        .addElement(
                                            new Param()
                                            .setName("defaultBgColor")
                                            .setValue(defaultColor))
                                        .addElement(
                                            new Param().setName("fontColor")
                                            .setValue(Utils.htmlentities(fontColor)))
                                        .addElement(
                                            new Param()
                                            .setName("defaultFontColor")
                                            .setValue(defaultFontColor))
                                        .addElement(
                                            new Param().setName("fontType")
                                            .setValue(Utils.htmlentities(fontFace)))
                                        .addElement(
                                            new Param().setName("fontSize")
                                            .setValue(Utils.htmlentities(fontSize)))
                                        .addElement(
                                            new Param().setName("bold")
                                            .setValue("" + bold))
                                        .addElement(
                                            new Param().setName("italic")
                                            .setValue("" + italic))
                                        .addElement(
                                            new Param().setName("underline")
                                            .setValue("" + underline)))));

        return styleTable;
    }




    /**
     * Creates the default color selection GUI.
     *
     * @param lang The language to use
     * @param formName The name of the calling form
     * @param color The color
     * @param type the user memory type
     * @param index the index of the color field
     *
     * @return Table the table that holds the GUI
     *
     */
    public final Table getColorSelectTable(String lang,
                                           String formName,
                                           String color,
                                           String type,
                                           int index)
    {
        String formReference = "document."+formName;
        String defaultColor = "#EEEEEE";
        String alertImage   = "alert_19x19.gif";

        Element colorMemory =
            getUserMemory(type,formReference+".color"+index, lang);

        Input colorInput = new Input().setType("text").setName("color"+index)
                                      .setValue(Utils.htmlentities(color)).setSize(8)
                                      .setMaxlength(20);

        colorInput.setOnChange("updateColorPreview("+formReference+
                               ".color"+index+", document.colorPreview"+index+
                               ");");
        colorInput.setOnFocus("updateColorPreview("+formReference+
                              ".color"+index+", document.colorPreview"+index+
                              ");");

        Table colorSelectTable = new Table()
            .setWidth("100%")
            .setAlign("left")
            .setBorder(0)
            .setCellPadding(2)
            .setCellSpacing(0)
            .addElement(new Script()
                        .setType("text/javascript")
                        .setLanguage("JavaScript1.3")
                        .setSrc(HtmlRoot+"ColorPreview.js"))
            .addElement(new TR()
                        .addElement(new TD()
                                    .setNoWrap(true).setWidth("100%")
                                    .setAlign("left")
                                    .addElement(
                                        new Applet()
                                        .setCode("ColorPreview.class")
                                        .setArchive("color_preview.jar,applet_util.jar")
                                        .setCodeBase(AppletCodebase)
                                        .setName("colorPreview"+index)
                                        .setWidth(20)
                                        .setHeight(20)
                                        .addElement(
                                            new Param().setName("bgColor").setValue(Utils.htmlentities(color)))
                                        .addElement(
                                            new Param().setName("defaultColor")
                                            .setValue(defaultColor))
                                        .addElement(
                                            new Param().setName("alert").setValue(alertImage))
                                        .addElement(
                                            new Param().setName("target")
                                            .setValue(formReference+".color"+index)).
                                        addAttribute(
                                            "mayscript","ECS_NO_ATTRIBUTE_VALUE")
                                        )
                                    .addElement("&#160;")
                                    .addElement(colorInput)
                                    .addElement("&#160;")
                                    .addElement(colorMemory)
                                    ));

        return colorSelectTable;
    }

    /**
     * Returns the label (an HTML-string) derived from the given key.
     *
     * @param key the key to fetch the label by
     * @param locale the label locale
     *
     * @return the label
     */
     public static final String getLocalizedLabel(String key, Locale locale)
     {
         return WorkspaceLabelProvider.INSTANCE.getLocalizedLabel(key, locale);
     }

     /**
      * Returns the label resource for the language of the current session
      * @param session the current session
      * @return the current label resource
      */
     protected LabelResource getLabelResource(HttpSession session){
         String lang = (String) session
                    .getAttribute("sse.admin.lang");

         return new LabelResource(WorkspaceLabelProvider.INSTANCE, lang);

     }


     /**
     * Returns the label (an HTML-string) derived from the given key.
     *
     * @param key the Key to fetch the label by.
     * @param lang the label language.
     *
     * @return the label
     */
    public final String getLabel(String key,
                                 String lang)
    {
        return getLocalizedLabel(
                    key,
                    new Locale(
                        lang.toLowerCase(),
                        lang.toUpperCase()));

    }

    /**
     * Finds a help URL for the key from resource bundle.
     *
     * @param key the key
     *
     * @return the help URL, null if not found
     */
    public final static String getHelpTarget(String key)
    {
        String target = null;
        try
        {
            ResourceBundle resource =
                            ResourceBundle.getBundle("help");
            target = resource.getString("help."+key);
        }
        catch (MissingResourceException e)
        {
            logger.error("Can't find resource: key 'help."+key+"'",e);
        }
        catch (Exception e)
        {
            logger.error("On execution of getHelp("+key+")",e);
        }
        return target;
    }


    /**
     * Return modified theme info as an Element.
     *
     * @param lang The language
     * @param theme The theme
     *
     * @return The theme info
     */
    public Element getModifiedThemeInfo(Theme theme,
                                        String lang)
    {
        TD name = new TD().addElement(Utils.htmlentities(theme.getName()));

        name.setClass("notice");

        ElementContainer ret = new ElementContainer().addElement(new Table()
                    .setBorder(0).addElement(new TR().
                        addElement(new TD().setVAlign("bottom").
                                   addElement(""+
                                              getLabel
                                              ("current_edit_theme",
                                               lang)+" ")).
                        addElement(name)
                           ));
        return ret;
    }

    /**
     * Returns timestamp set as HTML comment.
     * @return The page generation timestamp.
     */
    public static final String timestamp()
    {
        DateFormat gmt =
            DateFormat.getDateTimeInstance(
                DateFormat.LONG,
                DateFormat.LONG, Locale.US);
        String timestamp = gmt.format(new Date());
        Comment comment = new Comment("Page generation time: "+timestamp);
        return comment.toString();
    }


    /**
     * Returns an Element including a button that cycles through the user's memory of previous entries.
     *
     * @param type determines from where the previous values are read
     * @param formObject the name of the html object whose value will be changed
     * @param lang the language
     *
     * @return the element
     */
    protected Element getUserMemory (String type, String formObject, String lang)
    {
        Element userMemory = null;
        Connection con = null;

        try
        {
            con = ManagerFactoryLocator.getManagerFactory().loanManagedConnection();
            Statement stmt = con.createStatement();

            String userInputString = "";
            ResultSet rs = stmt.executeQuery("select Value from Options where Name='user_memory_"+
                                             type+"'");
            while (rs.next())
            {
                userInputString = rs.getString("Value");
            }
            rs.close();
            stmt.close();

            String name = "UM"+ formObject.substring(formObject.lastIndexOf(".")+1,
                                                     formObject.length());

            String userInputs[] = Utils.split(userInputString,"\u00a4\u00a4");

            Script inputArray =
                new Script().addElement("\n\nvar counter=0;\n"+
                                        "userInput"+type+"s = new Array(); \n").
                addElement("function undo"+ name +"(){ \n"+
                           "if("+formObject+".value!=userInput"+type+"s[counter-1] && counter>0){ counter=0; } \n"+
                           "if("+formObject+".value==userInput"+type+
                           "s[counter]){ counter++; } \n"+
                           ""+formObject+".value=userInput"+type+"s[counter];  \n"+
                           ""+formObject+".focus();  \n"+
                           "if(counter<userInput"+type+"s.length-1){ counter++; } else{ counter=0; } \n"+
                           "} \n");

            for (int i = 0; i < userInputs.length; i++)
            {
                inputArray.addElement("\nuserInput"+type+"s["+i+"]=\""+
                                      escapeJavaScriptString(userInputs[i])+"\";");
            }

            String buttonText = getLabel("user_memory_"+type, lang);
            if(buttonText == null)
            {
                buttonText = getLabel("user_memory_button", lang);
            }

            A userInputsButton =
                new A()
                    .setHref("javascript: undo"+ name +"(); ")
                    .addElement(
                        new IMG()
                        .setSrc(HtmlRoot+getLabel("user_memory_button_url", lang))
                        .setName(name).setBorder(0)
                        .setAlt(buttonText));

                userInputsButton.setOnMouseOver("document.images['"+name+"'].src='"+HtmlRoot+getLabel("user_memory_button_down_url", lang)+
                                                "'; window.status='"+getLabel("user_memory_button", lang)+"'; return true;");
                userInputsButton.setOnMouseOut("document.images['"+name+"'].src='"+HtmlRoot+ getLabel("user_memory_button_url", lang) +
                                               "'; window.status=''; return true;");

            userMemory = new NOBR();

            if(!userInputs[0].equals(""))
            {
                userMemory = new NOBR().addElement(inputArray).addElement(userInputsButton);
            }
            return userMemory;

        }
        catch(Exception e)
        {
            logger.error("GetUserMemory resulted in an error",e);
            userMemory = new Comment().addElement("getUserMemory error, code="+ e);
            return userMemory;
        }
        finally
        {
            ManagerFactoryLocator.getManagerFactory().returnManagedConnection(con);
        }
    }

    /**
     * Encodes a value for use inside a double-quoted JavaScript string
     * literal embedded in an HTML script element.
     *
     * @param value the value to encode
     * @return the encoded value
     */
    private static String escapeJavaScriptString(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' ||
                c == '&' || c == '/' || c < 0x20 || c == 0x2028 || c == 0x2029)
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Stores the given input into the user's input memory in the database.
     *
     * @param userInput the userinput that is to be saved
     * @param type the type of input (eg. url, color etc)
     */
    protected void setUserMemory(String userInput, String type)
    {

    Connection con = null;

        try
        {
            con = ManagerFactoryLocator.getManagerFactory().loanManagedConnection();

            if(userInput !=null && userInput.length()>=1)
            {
                Statement stmt = con.createStatement();
                int maxLength = 0;
                String userInputString = "";

                ResultSet rs = stmt.executeQuery("select Value from Options where Name='length_of_memory'");
                while (rs.next())
                {
                    maxLength = Integer.parseInt(rs.getString("Value"));
                }
                rs = stmt.executeQuery("select Value from Options where Name='user_memory_"+type+"'");
                while (rs.next())
                {
                    userInputString = rs.getString("Value");
                }
                rs.close();
                stmt.close();

                String userInputs[] = Utils.split(userInputString,"\u00a4\u00a4");
                boolean duplicate = false;
                int duplicatePosition = 0;
                for (int i = 0; i < userInputs.length; i++)
                {
                    if(userInputs[i].equals(userInput))
                    {
                        duplicate = true;
                        duplicatePosition = i;
                    }
                }

                String userInputsNew[] = userInputs;
                if(duplicate)
                {
                    String temp = userInputsNew[duplicatePosition];
                    for (int i = duplicatePosition; i>0; i--)
                    {
                        userInputsNew[i] = userInputsNew[i - 1];
                    }
                    userInputsNew[0] = temp;
                }
                else
                {
                    if(maxLength>userInputs.length)
                    {
                        maxLength = userInputs.length +1;
                    }
                    if(userInputs[0].equals(""))
                    {
                        maxLength = userInputs.length;
                    }
                    userInputsNew = new String[maxLength];
                    userInputsNew[0] = userInput;
                    for (int i = 1; i < maxLength; i++)
                    {
                        userInputsNew[i] = userInputs[i - 1];
                    }
                }
                userInputString = Utils.join(userInputsNew,"\u00a4\u00a4");
                userInputString = Utils.escapeString(userInputString);


                Statement updateStmt = con.createStatement();
                if (0 == updateStmt.executeUpdate("update Options set Value = '"+
                                        userInputString+"' where Name = 'user_memory_"+type+"'"))
                {
                    updateStmt.executeUpdate("insert into Options values('','user_memory_"+type+
                          "','remembers the last x number of user inputs of "+type+"-type','"+userInputString+"')");
                }
                updateStmt.close();
            }
        }
        catch(Exception e)
        {
            logger.error("SetUserMemory resulted in an error",e);
            return;
        }
        finally
        {
            ManagerFactoryLocator.getManagerFactory().returnManagedConnection(con);
        }
     }


     /**
     * Stores the given input list into the user's input memory in the database.
     *
     * @param userInputs the userinput vector that is to be saved
     * @param type the type of input (eg. url, color etc)
     * @param stmt Statement object to use for SQL queries.
     */
    protected void setUserMemory(Vector userInputs, String type, Statement stmt)
    {
        try
        {
            if(!userInputs.isEmpty())
            {
                int maxLength = 0;
                String userInputString = "";

                ResultSet rs = stmt.executeQuery("select Value from Options where Name='length_of_memory'");
                if (rs.next())
                {
                    maxLength = Integer.parseInt(rs.getString("Value"));
                }
                rs = stmt.executeQuery("select Value from Options where Name='user_memory_"+type+"'");
                if (rs.next())
                {
                    userInputString = rs.getString("Value");
                }
                rs.close();
                String[] oldUserInputs = Utils.split(userInputString,"\u00a4\u00a4");

                if (userInputs.size()<maxLength)
                {
                    int counter = maxLength-userInputs.size();
                    for(int i=0; i<oldUserInputs.length && counter>0; i++)
                    {
                        if (!userInputs.contains(oldUserInputs[i]))
                        {
                            userInputs.add(oldUserInputs[i]);
                            counter--;
                        }
                    }
                }
                if (userInputs.size()>maxLength)
                {
                    userInputs.setSize(maxLength);
                }
                userInputString = Utils.join(userInputs.toArray(),"\u00a4\u00a4");
                userInputString = Utils.escapeString(userInputString);

                if (0 == stmt.executeUpdate("update Options set Value = '"+
                                        userInputString+"' where Name = 'user_memory_"+type+"'"))
                {
                    stmt.executeUpdate("insert into Options values('','user_memory_"+type+
                          "','remembers the last x number of user inputs of "+type+"-type','"+userInputString+"')");
                }
            }
        }
        catch(Exception e)
        {
            logger.error("SetUserMemory resulted in an error",e);
        }
    }


    /**
     * Returns &lt;script&gt; tag for including the tinymce.js script.
     * @param includeJquery Include also jQuery library? This method does not
     *                      check if the library is already included.
     * @return the script tag
     */
    public static ElementContainer getTinyMCEScript(boolean includeJquery)
    {
        return getTinyMCEScript(includeJquery, HtmlRoot);
    }

    /**
     * Returns &lt;script&gt; tag for including jQuery (version 1.2.6).
     * @return the script tag
     */
    public static Script getJQueryScript()
    {
        return getJQueryScript(HtmlRoot);
    }

    /**
     * Returns &lt;script&gt; tag for including the tinymce.js script.
     * @param includeJquery Include also jQuery library? This method does not
     *                      check if the library is already included.
     * @param root The root of the scripts.
     * @return the script tag
     */
    public static ElementContainer getTinyMCEScript(boolean includeJquery, String root)
    {
        ElementContainer el = new ElementContainer();
        if (includeJquery)
        {
            el.addElement(getJQueryScript(root));
        }
        el.addElement(new Script().setSrc(root + "tiny_mce_3201/tiny_mce.js"));
        el.addElement(new Script().setSrc(root + "tiny_mce_3201/workspace_tinymce_init.js"));
        return el;
    }

    /**
     * Returns &lt;script&gt; tag for including jQuery (version 1.2.6).
     *
     * @param root The root of the scripts.
     * @return the script tag
     */
    public static Script getJQueryScript(String root)
    {
        return new Script().setSrc(root + "P024/jquery-1.2.6.pack.js");
    }
}
