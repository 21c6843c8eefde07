/*
 * Builds the navigation frame of the administration interface as an HTML 4.0 Transitional page.
 * The page has a top bar with the logo, a bar of the modules the user holds rights to and the
 * current module's icon, and below it a row of menu titles plus shop, help and logout links. doGet
 * reads user, language and database from the session and parses the module's ".menu" resource into
 * three parallel vectors: titles, card-table numbers and gap widths. It then assembles the page
 * with ECS elements. The menu generator, built once in init, adds each request's dropdown
 * definitions to the page head.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.Title;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.client.ElementData;
import jalnotia.tools.ui.web.MenuGenerator;
import jalnotia.util.LabelProvider;
import jalnotia.util.ResourceLabelProvider;
import jalnotia.util.SimpleParser;
import jalnotia.workspace.Help;
import jalnotia.workspace.Module;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Servlet that also hands itself to MenuGenerator as its ElementData and serves as the default
 * LabelProvider for menu titles.
 */
public class Nav extends Adminhouse implements ElementData {

    private static Logger logger = Logger.getLogger(Nav.class);
    
    /**
     * Font color for menu titles that get no link, because they have no card table or none of
     * their items is accessible.
     */
    final static String DISABLED_COLOR = "#909090";

    /**
     * Background of the module-bar cell whose module id equals the module being viewed.
     */
    final static String SELECTED_BG_COLOR = "#CECBCE";


    /**
     * Created once in init and shared by all requests; doGet calls createMenu on it for every
     * page.
     */
    MenuGenerator menuGenerator;

    // keyword indexes into the words array of the menu parser
    final static int MENU = 0;
    /**
     * Each value is the position of its keyword in the words array built in doGet, e.g. "xpos" is
     * at 2, "cardtable" at 7 and "labelresource" at 14; changing the order of either list breaks
     * the other.
     */
    final static int XPOS = 2;
    final static int ITEM = 3;
    final static int ZONE = 4;
    final static int CARDTABLE = 7;
    final static int NOT_DROPDOWN = 9;
    final static int TITLE = 10;
    final static int LINK = 6;
    final static int LABELRESOURCE = 14;

    /**
     * super.init runs first, then the generator is given the resource folder of the menu files,
     * script and picture paths under HtmlRoot, the target frame "main" and this servlet.
     */
    public void init (ServletConfig config) throws ServletException {
        super.init(config);
        menuGenerator = new MenuGenerator("/jalnotia/sse/", 
                        HtmlRoot+"dynapi/", HtmlRoot, "main", HtmlRoot+"pics/nuoli.gif", this);
    }

    /**
     * The vectors filled from the menu file are the only link between parsing and rendering; parse
     * or I/O errors leave them partly filled and the page is still produced.
     */
    public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session =   getSession(req, res);
        String user =           (String)session.getAttribute("sse.admin.user");
        String lang =           (String)session.getAttribute("sse.admin.lang");
        String database =       (String)session.getAttribute("sse.admin.database");
        String module = req.getParameter("module");
        // Without a module parameter the default module "product" is shown.
        if (module==null) {
            module = "product";
        }

        // Entry i of each vector describes the same menu; widthVector gets one more entry later,
        // so its indexes shift by one during rendering.
        Vector textVector =     new Vector(); // menun nimet
        Vector tabVector =      new Vector(); // cardtable-numerot
        Vector widthVector =    new Vector(); // tab-gapien leveydet, pikselein
        
        // Titles are translated with the servlet's own labels until a labelresource entry switches
        // the provider.
        LabelProvider menuLabels = this;
        InputStream in = null;

        try {
            // Set of zone names the user may access; menu items and modules are shown as usable
            // only if one of their zones is in it.
            HashSet access = getAccessRights(user, database);

            // The position of each keyword here is the index the parser reports, which the MENU,
            // XPOS and other constants rely on.
            String[] words = {"menu", "width", "xpos", "item", "zone", "text", "link", "cardtable", "card", "notdropdown", "title", "tablink", "help", "ctext", "labelresource"};
            in = getClass().getResourceAsStream("/jalnotia/sse/"+module+".menu");
            SimpleParser parser = null;

            try {
                // try to read the menu of the module now viewed
                parser = new SimpleParser(words, in);
            } catch (NullPointerException ex) {
                // no menu file was found for the module now viewed.
                // Fall back to the default module's menu
                module = "product";
                in = getClass().getResourceAsStream("/jalnotia/sse/"+module+".menu");
                // module itself is reassigned, so the encoded module in links, the module icon,
                // the dropdown menus and the selected module-bar cell all follow "product" from
                // here on.
                parser = new SimpleParser(words, in);
            }

            // x position of the previous kept menu, starting at 0; widths are computed as
            // differences from it.
            int lastXPos = 0;

            // Entities are read in file order until the parser returns null.
            for (SimpleParser.Entity entity = null; (entity = parser.readEntity()) != null;) {
                
                // A labelresource entry affects only the menu titles after it; one parameter or
                // two are accepted, and any other count keeps the current provider.
                if (entity.getKeyword() == LABELRESOURCE) {
                    String[] labelParameters = entity.getStringArray();
                    if (labelParameters.length == 1) {
                        menuLabels = new ResourceLabelProvider(labelParameters[0]);
                    } else if (labelParameters.length == 2) {
                        menuLabels = new ResourceLabelProvider(labelParameters[0], labelParameters[1]);
                    }
                    
                } else if (entity.getKeyword() == MENU) {
                    SimpleParser.Record menu = entity.getRecord();
                    // Menus marked notdropdown are skipped entirely: no title, no width and
                    // lastXPos stays unchanged.
                    if (menu.isSet(NOT_DROPDOWN)) continue;
                    // A missing title becomes an empty string and is not looked up; a present one
                    // is translated for the session language.
                    String text = menu.getString(TITLE, false);
                    if (text == null) {
                        text = "";
                    } else {
                        text = menuLabels.getLabel(text,lang);
                    }
                    // Card table 0 means the title is drawn without a link.
                    int cardTable = 0;
                    entity = menu.getEntityByKeyword(CARDTABLE, false);
                    if (entity != null) {
                        cardTable = entity.getInt();
                    }
                    // Without an explicit xpos the menu sits 50 pixels after the previous one,
                    // e.g. previous at 120 gives 170.
                    int xPos = 50 + lastXPos;
                    entity = menu.getEntityByKeyword(XPOS, false);
                    if (entity != null) {
                        // An explicit xpos is an absolute position, not a gap.
                        xPos = entity.getInt();
                    }
                    // A menu counts as accessible if any item has no zone or a zone in the access
                    // set; a menu without items is not accessible.
                    SimpleParser.Record[] items = menu.getRecords(ITEM);
                    boolean accessibleItems = false;
                    if (items != null) {
                        for (int i=0; i<items.length; i++) {
                            String zone = items[i].getString(ZONE, false);
                            if ((zone == null) || (access.contains(zone))) {
                                accessibleItems = true;
                                break;
                            }
                        }
                    }
                    // Forcing card table 0 makes the title render grey and unlinked, while its
                    // position is still kept.
                    if (!accessibleItems) {
                        cardTable = 0;
                    }
                    
                    textVector.add(text);
                    tabVector.add(new Integer(cardTable));
                    // The stored width is the gap from the previous menu's position; e.g.
                    // positions 100, 220, 300 store 100, 120, 80.
                    widthVector.add(new Integer(xPos-lastXPos));
                    
                    lastXPos = xPos;
                }
            }
        } catch (ParseException pe) {
            // Errors are only logged; menus parsed before the error are still rendered.
            logger.error("While reading menu titles", pe);

        } catch (IOException ioe) {
            logger.error("While reading menu titles", ioe);

        } finally {
            // in may be the fallback stream by now, and that is the one closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    logger.error("While reading menu titles", ioe);
                }
            }
        }

        // Encoded with the workspace's web charset because it is placed in query strings and in
        // picture and link paths.
        String encodedModule = URLEncoder.encode(module, WorkspaceDefaults.getCharsetWWW());

        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();

        // The head collects the title, stylesheet, a browser-detection script, the generated
        // dropdown menus and the window-opening functions, in that order.
        Head head = new Head()
                .addElement(new Title().addElement("Jalnotia Administration Interface"))
                .addElement(new Link().setRel("stylesheet").setType("text/css")
            .setHref(HtmlRoot+"smilemenu.css"))
                .addElement(new Script().setType("text/javascript").setLanguage(
                    "JavaScript").addElement("\n"+
"NS4 = (document.layers);\n"+
"IE4 = (document.all);\n"+
"ver4 = (NS4 || IE4);\n"+
"isMac = (navigator.appVersion.indexOf(\"Mac\") != -1);\n"+
"isMenu = true;(NS4 || (IE4 && !isMac));\n"+
"\n"+
"if (!ver4) event = null;\n"+
"\n"+
"if (IE4 && isMac) {\n"+
"    sS = document.styleSheets(document.styleSheets.length-1);\n"+
"    with (sS) {\n"+
"\taddRule(\"A.white\",\"color:black;text-decoration:none;font-family:Arial,sans-serif;font-weight:normal;font-size:10pt\");\n"+
"\taddRule(\"A.white:active\",\"color:black;text-decoration:none\");\n"+
"\taddRule(\"A.white:visited\",\"color:black;text-decoration:none\");\n"+
"\taddRule(\"A.white:hover\",\"color:white;text-decoration:none;background-color:darkblue\");\n"+
"    }\n"+
"}\n"));

        try {
            // Access rights are fetched again here; a failure is logged and the page is rendered
            // without dropdown menus.
            menuGenerator.createMenu(module, head, getAccessRights(user, database), lang);
        } catch (Exception e) {
                logger.error("..", e);            
        }
        
        // Defines the functions that open help, shop and other admin windows; the shop link in
        // mainMenu calls avaaKauppa, whose URL is built from getClientURL(database) with theme
        // "clear".
        head.addElement(new Script().setType("text/javascript").setLanguage(
                    "JavaScript1.2").addElement(
"\n"+
"function avaaOhje(p_u) {\n"+
"    var c_p = \"height=500,width=720,scrollbars=yes,resizable=yes,top=0,left=0,screenX=0,screenY=0\";\n"+
"    var w_n = \"Ohjeet\";\n"+
"    helppi = window.open(p_u,w_n,c_p);\n"+
"    \n"+
"    if (!helppi.opener) helppi.opener=self;\n"+
"    \n"+
"    helppi.focus();\n"+
"}\n"+
"\n"+
"function avaaIkkuna(p_u) {\n"+
"    var w_n = \"jalnotia\";\n"+
"    jalnotia = window.open(p_u,w_n);\n"+
"    \n"+
"    if (!jalnotia.opener) jalnotia.opener=self;\n"+
"    \n"+
"    jalnotia.focus();\n"+
"}\n"+
"\n"+
"function avaaKauppa(preview) {\n"+
"    var theme=\""+
"clear\"; \n"+
"    var c_p = \"height=600,width=800,toolbar=yes,status=yes,scrollbars=yes,resizable=yes,location=yes,top=0,left=0,screenX=0,screenY=0\";\n"+
"    var w_n = \"ShopEngine50\";\n"+
"    shop = window.open(\""+getClientURL(database)+"PublishedService?"+
                        "theme"+"="+
"\"+theme,w_n,c_p);\n"+
"    if (!shop.opener) shop.opener=self;\n"+
"    \n"+
"    shop.focus();\n"+
"}\n"+
"\n"+
"function avaaUlkoasuhallinta() {\n"+
"    w_c = \"toolbar=no,location=no,directories=no,status=yes,menubar=no,scrollbars=no,resizable=yes,width=900,height=640\";\n"+
"    w_n = \"ulkoasuhallinto\";\n"+
"    \n"+
"    ulkoasuhallinto = window.open (\""+AdminRoot+"P401\",w_n,w_c);\n"+
"    \n"+
"    if (!ulkoasuhallinto.opener) ulkoasuhallinto.opener = self;\n"+
"    ulkoasuhallinto.focus();\n"+
"}\n"+
"function avaaTuotehallinta() {\n"+
"    w_c = \"toolbar=no,location=no,directories=no,status=yes,menubar=no,resizable=yes,width=1000,height=711\";\n"+
"    w_n = \"tuotehallinto\";\n"+
"    \n"+
"    tuotehallinto = window.open (\""+AdminRoot+"P010\",w_n,w_c);\n"+
"    \n"+
"    if (!tuotehallinto.opener) tuotehallinto.opener = self;\n"+
"    tuotehallinto.focus();\n"+
"}\n"+
"function avaaTilaushallinta() {\n"+
"    w_c = \"toolbar=no,location=no,directories=no,status=yes,menubar=no,scrollbars=no,resizable=yes,width=900,height=640\";\n"+
"    w_n = \"tuotehallinto\";\n"+
"    \n"+
"    tilaushallinto = window.open (\""+AdminRoot+"P103\",w_n,w_c);\n"+
"    \n"+
"    if (!tilaushallinto.opener) tilaushallinto.opener = self;\n"+
"    tilaushallinto.focus();\n"+
"}\n"));

        Body body = new Body()
            .setBgColor("#FFFFFF")
            .setLink("#000000")
            .setVlink("#000000")
            .setAlink("#000000");
        body.addAttribute("leftmargin", "0");
        body.addAttribute("topmargin", "0");
        body.addAttribute("marginwidth", "0");
        body.addAttribute("marginheight", "0");
        // Reloading on resize has the whole frame rebuilt by the servlet.
        body.addAttribute("onresize","document.location.reload()");

        Table menuTable = new Table()
            .setBorder(0)
            .setCellSpacing(0)
            .setCellPadding(0);
        // The background image lies behind the menu cells, so the menu row shares the grey line of
        // the surrounding cell.
        menuTable.addAttribute("BACKGROUND", HtmlRoot+"pics/greyline_bg.gif");
        
        // Only when at least one menu was kept; otherwise a single empty cell is used.
        if (widthVector.size()>0) {
            // The first gap becomes a leading spacer cell, held open by a transparent image of the
            // same width.
            int tableWidth = ((Integer)widthVector.get(0)).intValue();
            TR menuRow = new TR()
                .setVAlign("top")
                .addElement(
                    new TD().setWidth(tableWidth).addElement("&#160;")
                        .addElement(
                            new IMG(
                            ).setSrc(HtmlRoot+"pics/transparent.gif").setWidth(
                                    tableWidth)
                                    .setHeight(18)));
            
            // Sentinel width for the last menu, which has no following position; with gaps 100,
            // 120, 80 the cells are 120, 80, 160 after a 100 spacer.
            widthVector.addElement(new Integer(160));

            for (int i=0; i<textVector.size(); i++) {
                TD menuCell = new TD();
                // Cell i takes the gap between menu i and menu i+1, so each title sits at its own
                // x position.
                int width = ((Integer)widthVector.get(i+1)).intValue();
                int tab = ((Integer)tabVector.get(i)).intValue();
                String text = (String)textVector.get(i);

                // Sums spacer and cells; for the example above tableWidth ends at 460.
                tableWidth += width;
                menuCell.setWidth(width);
                Font menuTitle = new Font().setSize(2).setFace("Arial, Helvetica, sans-serif");
                // A non-zero card table gives a link to EmptyPage in the main frame carrying the
                // module, the menu number and the encoded title.
                if (tab != 0) {
                    A linkElement = new A ("EmptyPage?"+
                         "module"+"="+encodedModule+"&"+
                         "menu"+"="+tab+"&"+
                         "title"+"="+URLEncoder.encode(text, WorkspaceDefaults.getCharsetWWW())
                        )
                        .setTarget("main")
                        .addElement(text);
                    
                    String menuName = "menu"+tab;
                    // The click handler returns openMenu's result for the variable menuN, where N
                    // is the card table; a false result stops the browser from following the href.
                    linkElement.setOnClick("return openMenu("+menuName+")");
                    
                    menuCell.addElement(
                        menuTitle.addElement(linkElement));
                } else {
                    // Without a card table the title is plain grey text.
                    menuCell.addElement(
                        menuTitle.addElement(text).setColor(DISABLED_COLOR));
                }
                menuRow.addElement(menuCell);
            }
            
            // The table is set 2 pixels wider than the summed widths, e.g. 462 for the example.
            menuTable.addElement(menuRow)
                .setWidth(tableWidth+2);

        } else {
            menuTable
                .addElement(new TR().addElement(new TD().addElement("&#160;")));
        }

        // Stays an empty cell unless help text exists for "main" in the session language; any
        // exception from the lookup also leaves it empty.
        TD helpButton = new TD();
        try {
            Help help = Help.getHelp("main", lang);
            if ( help != null) {

                helpButton.addElement(
                    new A()
                    .setHref(AdminRoot+"Manual?")
                    .setTarget("help")
                    .addElement(
                        new IMG()
                            .setSrc(HtmlRoot+"pics/transparent.gif")
                            .setName("Open help")
                            .setWidth(30)
                            .setHeight(14)
                            .setBorder(0)
                    )
                    .addElement(
                        getLabel("show_help_text", lang)
                    )
                    .addElement("&#160;")
                )
                .setVAlign("middle")
                .setNoWrap(true)
                .setClass("navhelp");



            }
        } catch (SQLException sqle) {
        } catch (Exception e) {
        }

        // Right-hand block of the menu row: shop, help and logout, each a transparent spacer image
        // followed by a translated label.
        Table mainMenu = new Table()
            .setBorder(0)
            .setCellSpacing(0)
            .setCellPadding(0)
            .addElement(
                new TR().setVAlign("top").addElement(

                    new TD()
                    .addElement(
                        new A()
                        .setHref("javascript:avaaKauppa(false)")
                        .addElement(
                            new IMG()
                                .setSrc(HtmlRoot+"pics/transparent.gif")
                                .setName("Open shop")
                                .setBorder(0)
                                .setWidth(30)
                                .setHeight(14)
                                )
                        .addElement(
                            getLabel("show_shop_text", lang)
                            )
                            .addElement("&#160;")
                    )
                    .setVAlign("middle")
                    .setNoWrap(true)
                    .setClass("navshop")
                )
                            
                .setVAlign("middle")
                .addElement(helpButton)

                .addElement(
                    new TD()
                    .addElement(
                        new A()
                        .setHref(AdminRoot+"Login?"+
                        "Logout"+"="+"please")
                        .setTarget("_top")
                        .addElement(
                            new IMG()
                                .setSrc(HtmlRoot+"pics/transparent.gif")
                                .setName("Logout")
                                .setWidth(30)
                                .setHeight(14)
                                .setBorder(0)
                        )
                        .addElement(
                            getLabel("logout_text", lang)
                        )
                        .addElement("&#160;")
                    )
                    .setVAlign("middle")
                    .setNoWrap(true)
                    .setClass("navlogout")
                )
            )
            ;

        // Page layout: a first table holds the logo, the module bar and the current module's icon,
        // and a second table holds the menu table and mainMenu.
        Html html = new Html()
        .addElement(
            head
        )
        .addElement(
            body.addElement(
                new Table()
                    .setBorder(0)
                    .setWidth("100%")
                    .setCellSpacing(0)
                    .setCellPadding(0)
                    .setBgColor("#FFFFFF")
                    .addElement(
                        new TR().addElement(
                            new TD()
                                .setWidth("99%").setBackground(
                                    HtmlRoot+"pics/top_bar_bg.gif")
                                .addElement(
                                    new Table()
                                    .setBorder(0).setCellSpacing(0)
                                    .setCellPadding(0)
                                    .addElement(
                                        new TR()
                                        .addElement(
                                            new TD()
                                                .setWidth("130")
                                                .addElement(
                                                    new A()
                                                    .setHref(
                                                        AdminRoot+"Index")
                                                    .setTarget(
                                                        "_top")
                                                    .addElement(
                                                        new IMG()
                                                            .setSrc(
                                                                HtmlRoot+"pics/logo_jalnotia.gif")
                                                            .setBorder(0))))
                                        .addElement(
                                            getModuleBar(module, user, database, lang)
                                        )))).addElement(
                            new TD()
                                .setWidth("1%")
                                .setAlign("right")
                                .addElement(
                                    new A()
                                    .setHref(AdminRoot+"Index/"+encodedModule+"/Main?"+
                                    "module"+"="+encodedModule)
                                    .setTarget("_top")
                                    .addElement(
                                        new IMG()
                                            .setBorder(0)
                                            .setSrc(HtmlRoot+"pics/"+encodedModule+".gif"))))
                    )
            ).addElement(
                new Table()
                    .setBorder(0)
                    .setWidth("100%")
                    .setCellSpacing(0)
                    .setCellPadding(0)
                    .addElement(
                        new TR().addElement(
                            new TD()
                                .setBackground(HtmlRoot+"pics/greyline_bg.gif")
                                .setVAlign("top")
                                .addElement(menuTable))
                        .addElement(
                            new TD()
                            .setVAlign("top")
                            .setWidth("100%")
                            .setBackground(HtmlRoot+"pics/greyline_bg.gif")
                            .setAlign("right")
                                .addElement(
                                    mainMenu
                                    )

                        )
                    )
            )
        );
        
        // Printed before the HTML, with the timestamp after it.
        Doctype doctype = new Doctype.Html40Transitional();

        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());

    // The writer is closed after the whole page has been printed.
    out.flush();
    out.close();
    }
    
    /**
     * Keeps the modules from Module.getAllModules whose zones include at least one zone in the
     * user's rights, then lays them out as cells with a black separator before the first and after
     * each. Any exception is logged and the cells built so far are returned.
     */
    ElementContainer getModuleBar (String selected, String user, String database, String lang) {
        ElementContainer moduleBar = new ElementContainer();
        try {
            HashSet rights = getAccessRights(user, database);
            List modules = Module.getAllModules();
            java.util.Vector availableModules = new java.util.Vector();
            Iterator i = modules.iterator();
            while (i.hasNext()) {
                Module module = (Module)i.next();
                String[] zones = module.getZones();
                boolean hasRight = false;
                // A module with an empty zones array is never shown.
                for (int z=0; z<zones.length; z++) {
                    if (rights.contains(zones[z])) {
                        hasRight = true;
                        break;
                    }
                }
                if (hasRight) {
                    availableModules.add(module);
                }
            }

            // With no modules the container is returned empty, without even the leading separator.
            if (availableModules.size() == 0) return moduleBar;

            moduleBar.addElement(getBlackLine());

            Iterator it = availableModules.iterator();
            while (it.hasNext()) {
                Module module = (Module)it.next();

                TD moduleCell = new TD();
                // Module names are translated for the language, falling back to the raw name when
                // no label exists.
                String moduleName = getLabel(module.getName(), lang);

                if (moduleName == null) {
                    moduleName = module.getName();
                }
                
                B moduleTitle = new B()
                        .addElement(
                            new Font()
                                .setSize(2)
                                .setFace("Arial, Helvetica, sans-serif")
                                .addElement("&#160;")
                                .addElement(
                                    new A(
                                        module.getLink(),
                                        moduleName)
                                        .setTarget("_top")
                                    ).addElement("&#160;")
                        );
                
                // The selected module is matched by id, not by its display name.
                if (module.getId().equals(selected)) {
                    moduleCell
                    .setBgColor(SELECTED_BG_COLOR)
                    .setBackground(HtmlRoot+"pics/transparent.gif")
                    .addElement(moduleTitle);
                } else {
                    moduleCell
                    .addElement(moduleTitle);
                }
                moduleBar
                    .addElement(moduleCell)
                    .addElement(getBlackLine());
            }


        } catch (Exception e) {
            logger.error("Trying to make module bar", e);
        }

        return moduleBar;
    }

    /**
     * A black cell holding a 1x1 transparent image draws a one-pixel vertical separator between
     * module cells.
     */
    TD getBlackLine () {
        return new TD()
            .setBgColor("#000000")
            .setBackground(HtmlRoot+"pics/transparent.gif")
            .addElement(
                new IMG(HtmlRoot+"pics/transparent.gif")
                .setWidth(1)
                .setHeight(1));
    }

    /**
     * Only delegates; the shared menu generator needs no cleanup here.
     */
    public void destroy () {
        super.destroy();
    }

}
