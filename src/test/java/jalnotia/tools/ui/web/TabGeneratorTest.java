/*
 * Renders a tab set and a drop-down menu script from test.menu and checks what a user holding only
 * the order right sees. LABELS returns each label key in brackets and HELP puts the help id into
 * the link's href, so the HTML assertions can look for both. Entries the user may not see must be
 * missing from both outputs.
 */
package jalnotia.tools.ui.web;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.ecs.html.A;
import org.apache.ecs.html.Head;
import org.junit.Test;

import jalnotia.util.LabelProvider;

/** The admin tab sets and drop-down menus drawn from a module's menu file. */
public class TabGeneratorTest {

  private static final String MENU = "/jalnotia/tools/ui/web/test.menu";

  /**
   * Wraps each label key in brackets, so a label's presence can be checked by its key alone.
   */
  private static final LabelProvider LABELS = new LabelProvider() {
    public String getLabel(String label, String locale) {
      return "[" + label + "]";
    }
  };

  private static final HelpLinkResource HELP = new HelpLinkResource() {
    public A getHelpLink(String helpId, String lang) {
      return new A("Manual?id=" + helpId, "?");
    }
  };

  @Test
  public void tabSetShowsTheTabsTheUserMayUse() throws Exception {
    TabGenerator tg = new TabGenerator("/pics/", LABELS, HELP);
    HashSet rights = new HashSet(Arrays.asList("order"));
    // Asks for menu 7 with tab 3 selected; the query '?id=5' is appended to the links of the other
    // tabs.
    String html = tg.getTabSet(7, 3, new A("x", "CONTENT"), MENU, rights, "?id=5", null, "fi").toString();
    assertTrue(html.contains("[orders]"));
    assertTrue(html.contains("href='P106?id=5'"));
    assertTrue(html.contains("[order_history]"));
    assertFalse(html.contains("OrderHistory?id=5"));   // the selected tab is not a link
    assertFalse(html.contains("Admin only"));
    // The help link of the tab set carries the help id historyhelp read from the menu file.
    assertTrue(html.contains("Manual?id=historyhelp"));
    assertTrue(html.contains("CONTENT"));
    try {
      // Menu 9 of this file must end in a ParseException.
      tg.getTabSet(9, 0, new A(), MENU, rights, null, null, "fi");
      fail();
    } catch (ParseException expected) {
    }
  }

  @Test
  public void menuScriptDefinesTheShownMenus() throws Exception {
    Head head = new Head();
    new MenuGenerator("/jalnotia/tools/ui/web/", "/dynapi/", "/", "main", "/pics/nuoli.gif", LABELS)
        .createMenu("test", head, new HashSet(Arrays.asList("order")), "fi");
    String script = head.toString();
    // Menu 7 is placed at x 130 with width 125 and lists only the item that the order right
    // allows.
    assertTrue(script.contains("var menu7 = {x: 130, w: 125, items: [\n  ['[order_list]', 'P106', null]]}"));
    assertFalse(script.contains("Secret"));
    // No menu8 may be declared for this user.
    assertFalse(script.contains("menu8"));
    assertTrue(script.contains("function openMenu(m)"));
  }
}
