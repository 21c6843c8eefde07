/*
 * Builds a JavaScript function named createMenus from a menu description resource, then writes it
 * as the response. doGet reads the user, language and database from the session, opens the
 * resource named by the module parameter, and calls constructMenus. constructMenus parses
 * top-level menu entities, and readMenu recursively emits nested Menu and MenuItem expressions for
 * each one. Items whose zone is missing from the user's access set are left out. A parse or I/O
 * failure is logged, and the response then carries only a "No menu" comment.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.util.SimpleParser;
import jalnotia.util.Utils;

public class MenuScript extends Adminhouse {
    private static Logger logger = Logger.getLogger(MenuScript.class);

    public static final int ITEM_HEIGHT = 17;
    public static final String ENABLED_STYLE = "font-family: helvetica; font-size: 13px; color: black";
    public static final String DISABLED_STYLE = "font-family: helvetica; font-size: 13px; color: #808080";
    public static final String BG_COLOR = "#CECBCE";
    public static final String HIGHLIGHT_BG = "#EEEEEE";
    public static final String BORDER_COLOR = "black";
    public static final int BORDER_WIDTH = 1;
    public static final int MENU_Y = 0;
    /**
     * Builds a JavaScript statement that creates the menu container from the appearance constants
     * above, including an arrow image under HtmlRoot, and attaches it to the parent.main frame.
     */
    public static final String MENUCONTAINER_DEF = "var menus = new MenuContainer(new MenuAppearance("
	+ ITEM_HEIGHT + ",'" + ENABLED_STYLE + "','" + DISABLED_STYLE + "','"
	+ BG_COLOR + "','" + HIGHLIGHT_BG + "','" + BORDER_COLOR + "'," + BORDER_WIDTH + ", '<IMG SRC=\"" + HtmlRoot + "/pics/nuoli.gif\">'),\n"
	+ MENU_Y + ", parent.main);\n\n";
    public static final String MENU_NAME_BASE = "menu";

    /**
     * These values are keyword indices for SimpleParser, for example CARDTABLE 7 is "cardtable",
     * NOT_DROPDOWN 9 is "notdropdown" and CTEXT 13 is "ctext".
     */
    static final int 
    MENU = 0, WIDTH = 1, XPOS = 2, ITEM = 3, ZONE = 4, TEXT = 5, LINK = 6,
    CARDTABLE = 7, CTEXT = 13, NOT_DROPDOWN = 9;

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	HttpSession session = getSession(req, res);
	String user = (String) session.getAttribute("sse.admin.user");
	String lang = (String) session.getAttribute("sse.admin.lang");
	String database = (String) session.getAttribute("sse.admin.database");

	// With no module parameter, the script is read from /jalnotia/sse/product.menu.
	String module = req.getParameter("module");
        if (module == null)
            module = "product";

	String menuScript = null;
	// For example, module=admin reads /jalnotia/sse/admin.menu; the finally block closes the
	// stream whether or not parsing succeeded.
	InputStream menuIn = this.getClass().getResourceAsStream("/jalnotia/sse/" + module + ".menu");
	try {
	    menuScript = constructMenus(menuIn,
					getAccessRights(user, database), lang);
	} catch (ParseException pe) {
	    logger.error("While parsing menus", pe);
	    menuScript = "";
	} catch (IOException ioe) {
	    logger.error("While parsing menus", ioe);
	    menuScript = "";
	} finally {
	    if (menuIn != null) {
		try {
		    menuIn.close();
		} catch (IOException ioe) {}
	    }
	}

	try {
	    res.setContentType(getContentType());
	    PrintWriter out = res.getWriter();
	    // Both an empty script, which is what a failure leaves, and null get the placeholder
	    // comment instead of code.
	    if (menuScript != null && !menuScript.equals(""))
		out.print(menuScript);
	    else 
		out.print("\n// MenuScript: No menu\n");

	    out.flush();
	    out.close();
	} catch (IOException ioe) {}
    }

    String constructMenus(InputStream in, HashSet access, String lang) throws IOException, ParseException {
	// Keyword positions match the index constants above
	String[] words = new String[] { "menu", "width", "xpos", "item", "zone", "text", "link", "cardtable", "card", "notdropdown",
					"title", "tablink", "help", "ctext" };
	SimpleParser parser = new SimpleParser(words, in);
	StringBuffer script = new StringBuffer("function createMenus() {\n" + MENUCONTAINER_DEF
					       + "  parent.main.document.onmousedown = function() { menus.closeMenus(); };\n"
					       + "  window.onunload = function() { menus.unloadMenus(); };\n"
					       + "  parent.main.onunload = window.onunload;\n");
	StringBuffer menuVariables = new StringBuffer("var menus;\n");
	SimpleParser.Entity entity;
	// Only MENU entities produce output; any other top-level keyword is read and skipped.
	while ((entity = parser.readEntity()) != null) {
	    if (entity.getKeyword() == MENU) {
		SimpleParser.Record menu = entity.getRecord();
		// A notdropdown menu produces neither a variable nor a root menu.
		if (menu.isSet(NOT_DROPDOWN))
		    continue;

		// The variable name comes from the cardtable number, so cardtable 3 gives menu3. A missing
		// or bad value throws ParseException out of this method, and doGet then serves no menus.
		String menuName = MENU_NAME_BASE + menu.getInt(CARDTABLE);
		menuVariables.append("var ").append(menuName).append(";\n");
		script.append(menuName).append('=');
		readMenu(menu, false, access, script, lang);

		int xPos = 0;
		try {
		    // If xpos cannot be read, the root menu is placed at 0.
		    xPos = menu.getInt(XPOS);
		} catch (ParseException pe) {}

		script.append(";\n").append("menus.addRootMenu(").append(menuName)
		    .append(',').append(xPos).append(");\n\n");
	    }
	}
	script.append("menus.resetMenus();\n menus.menusLoaded();\n}\n");
	// The variable declarations are placed before the function so that the names exist at the top
	// level when createMenus assigns them.
	return menuVariables.toString() + script.toString();
    }

    void readMenu(SimpleParser.Record menu, boolean child, HashSet access, StringBuffer script, String lang) 
	throws ParseException {
	int width = 125;
	try {
	    // If width cannot be read, the menu defaults to 125.
	    width = menu.getInt(WIDTH);
	} catch (ParseException pe) {}

	script.append("new Menu(").append(width).append(")");
	boolean noItemsFound = true;
	SimpleParser.Record[] items = menu.getRecords(ITEM);
	// With no item records, the output is just "new Menu(width)".
	for (int i = 0; items != null && i < items.length; i++) {
	    String zone = items[i].getString(ZONE, false);
	    // Items without a zone are always shown; an item with a zone appears only if the access
	    // set contains that zone.
	    if (zone != null && !access.contains(zone)) {
		continue;
	    }

	    script.append(".add(new MenuItem(");
	    // Literal ctext takes priority over the language lookup of text, and either way the label
	    // is escaped with htmlentities.
	    String text = items[i].getString(CTEXT, false);
	    if (text == null)
		text = getLabel(items[i].getString(TEXT, true), lang);
	    
	    script.append('"').append(Utils.htmlentities(text)).append('"');

	    String link = items[i].getString(LINK, false);
	    if (link !=  null)
		script.append(",\"").append(link).append("\"");
	    script.append(")");

	    // Nesting builds, for example, .add(new MenuItem("Open","x.html").setSubMenu(new
	    // Menu(125)...))
	    SimpleParser.Record childMenu = items[i].getRecord(MENU, false);
	    if (childMenu !=  null) {
		script.append(".setSubMenu(");
		readMenu(childMenu, true, access, script, lang);
		script.append(")");
	    }
	    script.append(")\n");
	}
    }
}
