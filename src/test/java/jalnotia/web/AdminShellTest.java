/*
 * Logs in one AdminSession for the whole class and drives the admin shell servlets through its
 * request() method, judging each page by the substrings it must contain. Each servlet is passed
 * through AdminSession.init before it is requested. The session is created in @BeforeClass and
 * dropped in @AfterClass, so both tests share it and JUnit still runs the drop after a failure.
 */
package jalnotia.web;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;

/**
 * The admin shell of a logged-in admin: the frameset, the navigation bar with the system
 * module's menus, a module's empty start page, the help frameset, the date selector and the menu
 * script.
 */
public class AdminShellTest {

    /**
     * Shared by both tests; created once and dropped once.
     */
    private static AdminSession admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new AdminSession("shelltest");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    @Test
    public void shellPagesOfTheSystemModule() throws Exception {
        String page = admin.request(AdminSession.init(new Index()), "GET", "Index").toString();
        // Index must point its frames at the main module's navigation bar and at WorkspaceMain.
        assertTrue(page, page.contains("Nav?module=main") && page.contains("WorkspaceMain"));

        page = admin.request(AdminSession.init(new Nav()), "GET", "Nav", "module", "system").toString();
        // Nav for the system module must show its tabs, declare menu3 in its script and list the
        // Database cleaner entry.
        assertTrue(page, page.contains(">Settings</a>") && page.contains(">Database</a>") && page.contains("var menu3 = ")
            && page.contains("'Database cleaner', 'DatabaseCleaner'") && page.contains(">Products</a>"));

        // a menu's empty page shows the menu's tabs; a module's start page has an empty heading
        page = admin.request(AdminSession.init(new EmptyPage()), "GET", "EmptyPage", "module", "system", "menu", "1",
            "title", "Settings").toString();
        // The heading comes from the title parameter, and system_webshopSettings is expected from
        // the tabs of the requested menu.
        assertTrue(page, page.contains("<h1>Settings</h1>") && page.contains("system_webshopSettings"));
        page = admin.request(AdminSession.init(new EmptyPage()), "GET", "Main", "module", "system").toString();
        // With no menu or title the heading holds a single no-break space.
        assertTrue(page, page.contains("<h1>\u00a0</h1>"));

        // the help frameset opens the introduction by default, and the file of a target without '#'
        page = admin.request(AdminSession.init(new HelpIndex()), "GET", "HelpIndex").toString();
        assertTrue(page, page.contains("help/EN/introduction.html#manual_'")
            && page.contains("help/EN/content.html#introduction.html_manual_'"));
        page = admin.request(AdminSession.init(new HelpIndex()), "GET", "HelpIndex", "target", "orders.html").toString();
        // A target with no '#' is opened as that file with the manual anchor appended.
        assertTrue(page, page.contains("help/EN/orders.html#manual_'"));

        page = admin.request(AdminSession.init(new DateSelect()), "GET", "DateSelect",
            "inputfield", "opener.document.form.start", "selected", "24.12.2024").toString();
        // The selected month and day are shown in bold, a chosen value is written to the named
        // opener field, and the day before the selected one is offered as a link.
        assertTrue(page, page.contains("<b>December</b>") && page.contains("<b>24</b>")
            && page.contains("opener.document.form.start.value=newValue") && page.contains("selectDate('23.12.2024')"));

        MenuScript menus = AdminSession.init(new MenuScript());
        // Builds the script from the system menu file on the classpath, for a user holding only
        // the admin right, in English.
        String script = menus.constructMenus(getClass().getResourceAsStream("/jalnotia/sse/system.menu"),
            new java.util.HashSet<String>(java.util.Arrays.asList("admin")), "en");
        // With the admin right the script contains the Shop data item and adds menu3 as a root
        // menu at 280.
        assertTrue(script, script.contains("new MenuItem(\"Shop data\",\"ShopDataServlet\")")
            && script.contains("menus.addRootMenu(menu3,280)"));
        script = menus.constructMenus(getClass().getResourceAsStream("/jalnotia/sse/system.menu"),
            new java.util.HashSet<String>(), "en");
        // With no rights the script contains no menu items at all.
        assertTrue(script, !script.contains("MenuItem("));
    }

    @Test
    public void dateSelectReadsTwoDigitYearInThisCentury() throws Exception {
        String page = admin.request(AdminSession.init(new DateSelect()), "GET", "DateSelect",
            "inputfield", "opener.document.form.start", "selected", "24.12.24").toString();
        // A two-digit year is read in the current century, so this and the dashed form below pick
        // the same day as the four-digit form in the first test.
        assertTrue(page, page.contains("<b>December</b>") && page.contains("selectDate('23.12.2024')"));
        page = admin.request(AdminSession.init(new DateSelect()), "GET", "DateSelect",
            "inputfield", "opener.document.form.start", "selected", "24-12-24").toString();
        assertTrue(page, page.contains("<b>December</b>") && page.contains("selectDate('23.12.2024')"));
    }
}
