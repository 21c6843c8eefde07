package jalnotia.tools.ui.web;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashSet;

import org.apache.ecs.html.Head;
import org.apache.ecs.html.Script;

import jalnotia.util.LabelProvider;
import jalnotia.util.SimpleParser;
import jalnotia.util.Utils;

/**
 * Writes the drop-down menus of an admin module (from its menu file, see SimpleParser) as a
 * script into the head of the navigation frame. For each shown menu with "cardtable N" the script
 * defines the variable menuN; openMenu(menuN) draws that menu at its xpos into the target frame
 * (submenus indented under their item) and returns false. A click on an item loads its link into
 * the target frame, or runs it in the navigation frame if it is a "javascript:" link.
 */
public class MenuGenerator
{
    private static final String[] WORDS = {"menu", "width", "xpos", "item", "zone", "text", "link", "cardtable", "notdropdown", "ctext"};
    private static final int MENU = 0, WIDTH = 1, XPOS = 2, ITEM = 3, ZONE = 4, TEXT = 5, LINK = 6, CARDTABLE = 7,
                             NOT_DROPDOWN = 8, CTEXT = 9;

    private String menuRoot;
    private String frame;
    private String arrowGif;
    private LabelProvider labels;

    /**
     * @param menuRoot   the class path of the menu files, ending with '/'
     * @param dynapiRoot the root of the old menu script library; the menus no longer need it
     * @param htmlRoot   the root of the admin pages; the menus no longer need it
     * @param frame      the name of the frame the menus open in
     * @param arrowGif   the URL of the picture that marks an item with a submenu
     * @param labels     gives the texts of the label keys in the menu file
     */
    public MenuGenerator(String menuRoot, String dynapiRoot, String htmlRoot, String frame, String arrowGif, LabelProvider labels)
    {
        this.menuRoot = menuRoot;
        this.frame = frame;
        this.arrowGif = arrowGif;
        this.labels = labels;
    }

    /**
     * Adds the menu script of the module to the head. Items with a zone the user lacks are left
     * out.
     */
    public void createMenu(String module, Head head, HashSet rights, String lang) throws IOException, ParseException
    {
        InputStream in = getClass().getResourceAsStream(menuRoot + module + ".menu");
        if (in == null)
        {
            throw new IOException("No menu file for module " + module);
        }
        StringBuffer script = new StringBuffer("\n");
        try
        {
            SimpleParser parser = new SimpleParser(WORDS, in);
            int lastXPos = 0;
            for (SimpleParser.Entity entity; (entity = parser.readEntity()) != null;)
            {
                if (entity.getKeyword() != MENU || entity.getRecord().isSet(NOT_DROPDOWN))
                {
                    continue;
                }
                SimpleParser.Record menu = entity.getRecord();
                SimpleParser.Entity xPos = menu.getEntityByKeyword(XPOS, false);
                lastXPos = xPos == null ? lastXPos + 50 : xPos.getInt();
                SimpleParser.Entity cardTable = menu.getEntityByKeyword(CARDTABLE, false);
                if (cardTable != null)
                {
                    script.append("var menu").append(cardTable.getInt()).append(" = ");
                    writeMenu(menu, lastXPos, rights, lang, script);
                    script.append(";\n");
                }
            }
        }
        finally
        {
            in.close();
        }
        String target = "parent.frames['" + frame + "']";
        script.append(
            "function closeMenu() {\n" +
            "  var d = " + target + ".document, old = d.getElementById('navmenu');\n" +
            "  if (old) old.parentNode.removeChild(old);\n" +
            "}\n" +
            "function menuClick(link) {\n" +
            "  return function() {\n" +
            "    closeMenu();\n" +
            "    if (link.indexOf('javascript:') == 0) eval(link.substring(11)); else " + target + ".location = link;\n" +
            "    return false;\n" +
            "  };\n" +
            "}\n" +
            "function addMenuItems(d, box, items, depth) {\n" +
            "  for (var i = 0; i < items.length; i++) {\n" +
            "    var it = items[i], e = d.createElement(it[1] ? 'a' : 'div');\n" +
            "    e.style.cssText = 'display:block;padding:2px 6px 2px ' + (6 + 12 * depth) + 'px;color:black;text-decoration:none;font:13px helvetica,sans-serif';\n" +
            "    e.innerHTML = it[0] + (it[2] ? ' <img src=\"" + jsText(arrowGif) + "\">' : '');\n" +
            "    if (it[1]) {\n" +
            "      e.href = '#';\n" +
            "      e.onclick = menuClick(it[1]);\n" +
            "      e.onmouseover = function() { this.style.backgroundColor = '#EEEEEE'; };\n" +
            "      e.onmouseout = function() { this.style.backgroundColor = ''; };\n" +
            "    }\n" +
            "    box.appendChild(e);\n" +
            "    if (it[2]) addMenuItems(d, box, it[2].items, depth + 1);\n" +
            "  }\n" +
            "}\n" +
            "function openMenu(m) {\n" +
            "  closeMenu();\n" +
            "  var d = " + target + ".document, box = d.createElement('div');\n" +
            "  box.id = 'navmenu';\n" +
            "  box.style.cssText = 'position:absolute;z-index:1000;top:0;left:' + m.x + 'px;width:' + m.w + 'px;background:#CECBCE;border:1px solid black';\n" +
            "  addMenuItems(d, box, m.items, 0);\n" +
            "  d.body.appendChild(box);\n" +
            "  d.onmousedown = function(ev) {\n" +
            "    for (var t = (ev || " + target + ".event).target; t; t = t.parentNode) if (t.id == 'navmenu') return;\n" +
            "    closeMenu();\n" +
            "  };\n" +
            "  return false;\n" +
            "}\n");
        head.addElement(new Script().setType("text/javascript").setLanguage("JavaScript").addElement(script.toString()));
    }

    /**
     * Writes {x: .., w: .., items: [[text, link or null, submenu or null], ...]}.
     */
    private void writeMenu(SimpleParser.Record menu, int xPos, HashSet rights, String lang, StringBuffer script)
        throws ParseException
    {
        SimpleParser.Entity width = menu.getEntityByKeyword(WIDTH, false);
        script.append("{x: ").append(xPos).append(", w: ").append(width == null ? 125 : width.getInt()).append(", items: [");
        SimpleParser.Record[] items = menu.getRecords(ITEM);
        boolean first = true;
        for (int i = 0; items != null && i < items.length; i++)
        {
            String zone = items[i].getString(ZONE, false);
            if (zone != null && !rights.contains(zone))
            {
                continue;
            }
            String text = items[i].getString(CTEXT, false);
            if (text == null)
            {
                text = labels.getLabel(items[i].getString(TEXT, true), lang);
            }
            String link = items[i].getString(LINK, false);
            script.append(first ? "" : ",").append("\n  ['").append(jsText(Utils.htmlentities(text))).append("', ")
                .append(link == null ? "null" : "'" + jsText(link) + "'").append(", ");
            first = false;
            SimpleParser.Record subMenu = items[i].getRecord(MENU, false);
            if (subMenu == null)
            {
                script.append("null");
            }
            else
            {
                writeMenu(subMenu, 0, rights, lang, script);
            }
            script.append("]");
        }
        script.append("]}");
    }

    private static String jsText(String text)
    {
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("</", "<\\/");
    }
}
