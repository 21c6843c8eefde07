/*
 * Drives the appearance administration of a throwaway organization through AdminSession and checks
 * the results in the database, in the theme objects or in the files written to disk. Each test
 * gets a fresh AdminSession from organization(), which drop() removes after the test. The only
 * thing shared across the JVM is the catalina.home directory that the static block sets once.
 * Requests go either to a servlet method reference (doGet, doPost) or through the
 * ControllerServlet for the .do actions. Reads of domain objects are wrapped in admin.transaction.
 * File tests first create a folder with FileKeeper, then write files under the file manager root
 * plus the database name, then ask a page to read them.
 */
package jalnotia.sse.web.admin.appearance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.file.FileKeeper;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.sse.client.FrameSetInfo;
import jalnotia.sse.client.templatewae.ShoppingCartTemplate;
import jalnotia.sse.theme.DTO;
import jalnotia.sse.theme.ThemeBackup;
import jalnotia.sse.util.Notification;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.controller.ControllerServlet;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.page.FreePage;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The appearance administration on a new organization (PostgreSQL as .ci/run starts it): the theme
 * pages whose settings the shop reads, the theme export and import, the page editor of the visual
 * module, an element's template settings and the file manager's text editor.
 */
public class AppearanceTest {

    static {
        // filemanager.root.dir is {0}/workspace/files, {0} being catalina.home
        try {
            if (System.getProperty("catalina.home") == null) // one root for every test of the JVM: the file manager keeps the first
                System.setProperty("catalina.home", Files.createTempDirectory("appearancetest").toString());
        } catch (IOException e) {
            // A failure to create the directory aborts class initialization, so no test of the
            // class runs without a root.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Assigned before each test and dropped after it, so no test sees another test's theme
     * changes.
     */
    private AdminSession admin;

    @Before
    public void organization() throws Exception {
        admin = new AdminSession("appearancetest");
    }

    @After
    public void drop() throws Exception {
        admin.drop();
    }

    /**
     * Looked up on every call rather than kept in a field, so it always goes through the locator's
     * current manager factory.
     */
    private ThemeManager themes() {
        return ManagerFactoryLocator.getManagerFactory().getThemeManager();
    }

    @Test
    public void themePagesSetWhatTheShopReads() throws Exception {
        // Each of the four theme pages saves only with action 1. The arguments after the page name
        // are parameter names and values in turn.
        admin.request(new P1402()::doPost, "POST", "P1402", "action", "1", "themeName", "Autumn",
            "shopTitle", "Autumn shop", "styleSheetURL", "autumn.css");
        // All the frame sizes travel as one parameter, with their parts joined by a doubled ¤
        // separator.
        admin.request(new P1403()::doPost, "POST", "P1403", "action", "1",
            "frame_sizes", "180\u00a4\u00a460\u00a4\u00a430\u00a4\u00a42");
        admin.request(new P1407()::doPost, "POST", "P1407", "action", "1", "framefreeinuse", "false",
            "inframeset", "false");
        admin.request(new P1406()::doPost, "POST", "P1406", "action", "1",
            "key", Notification.EMPTY_BASKET, "value", "Your basket is empty, sorry");
        // without action 1 nothing is saved
        admin.request(new P1402()::doPost, "POST", "P1402", "action", "0", "shopTitle", "Other");

        // The theme is read inside a transaction. Its shop title must still be Autumn shop,
        // because the later P1402 post used action 0.
        admin.transaction(() -> {
            Theme theme = themes().getDefaultTheme();
            assertEquals("Autumn", theme.getName());
            assertEquals("Autumn shop", theme.getValue("shop_title"));
            assertEquals("autumn.css", theme.getValue("style_sheet_url"));
            // ClientTypeBean and FrameSetInfo are built from the theme here, so these asserts
            // check the saved values as those objects read them: framefreeinuse false gives not
            // frame free, and the frame mode is 2.
            ClientTypeBean clientType = new ClientTypeBean(themes(), theme);
            assertFalse(clientType.isFrameFree());
            assertEquals(2, new FrameSetInfo(clientType, theme).getFrameMode());
            assertEquals("Your basket is empty, sorry", new Notification(Notification.EMPTY_BASKET, theme).getText());
        });
    }

    @Test
    public void exportedThemeImportsBackOverTheChangedTheme() throws Exception {
        // The first GET sends theme 1. The second, with download=yes, returns the backup bytes
        // that the import reads back below.
        admin.request(new P3301()::doGet, "GET", "P3301", "theme", "1");
        byte[] backup = admin.request(new P3301()::doGet, "GET", "P3301", "download", "yes").bytes.toByteArray();
        // The title is changed after the export so the import can be seen: it must put shop_title
        // back to the Shop value the backup holds.
        admin.request(new P1402()::doPost, "POST", "P1402", "action", "1", "shopTitle", "Changed");
        // the imported pages get new ids; their elements must follow them
        String elementsOnPages = "select count(*) from Elements e join Page p on p.id = e.pageId where p.themeId = 1";
        // Elements are counted through their page's theme. The count only stays equal if every
        // imported element points at an imported page of theme 1.
        String before = admin.query(elementsOnPages);

        // the upload step of P3302 keeps the read backup in the session; the next step overwrites
        admin.session.setAttribute(P3302.THEMEBACKUP_SESSION_KEY, new ThemeBackup(new ByteArrayInputStream(backup)));
        String page = admin.request(new P3302()::doPost, "POST", "P3302", "theme", "1").toString();
        // Each assertTrue in these tests passes the whole answer as its message, so a failure
        // shows the page that was returned.
        assertTrue(page, page.contains("The theme was replaced."));
        admin.transaction(() -> assertEquals("Shop", themes().getTheme(1L).getValue("shop_title")));
        assertEquals(before, admin.query(elementsOnPages));
    }

    @Test
    public void aBackupHoldingAnythingButThemeRowsIsNotRead() throws Exception {
        // Builds a theme DTO whose locale attribute is a java.util.Locale and serializes it into a
        // zip entry named THEME_BACKUP.
        DTO theme = new DTO();
        theme.setAttribute("settings", new LinkedList<DTO>());
        theme.setAttribute("locale", Locale.ENGLISH);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(file);
        zip.putNextEntry(new ZipEntry("THEME_BACKUP"));
        ObjectOutputStream out = new ObjectOutputStream(zip);
        out.writeObject(theme);
        // Closing the ObjectOutputStream also closes the ZipOutputStream beneath it, which
        // finishes the entry and the archive before the bytes are taken.
        out.close();
        // The read must stop with InvalidClassException, the exception Java deserialization throws
        // when a class is rejected. The empty catch is the passing path, any other exception fails
        // the test, and a normal return reaches fail.
        try {
            new ThemeBackup(new ByteArrayInputStream(file.toByteArray()));
            fail("a Locale was read from the backup");
        } catch (InvalidClassException refused) {
        }
    }

    @Test
    public void pageEditorAddsRenamesMovesAndDeletesElements() throws Exception {
        final ControllerServlet controller = admin.controller();
        // Creating the page answers with a frameset. Its editor address must carry the id of the
        // theme's first free page, which is read back just below.
        String frameset = admin.request(controller, "GET", "Visual_createPage.do", "theme", "1",
            "pageType", FreePage.TYPE_ID.toString(), "pageName", "About us").toString();
        // One-element arrays carry values out of the transaction lambdas, because a lambda may
        // only capture effectively final locals.
        final Long[] page = new Long[1];
        admin.transaction(() -> page[0] = themes().getTheme(1L).getPages(FreePage.TYPE_ID).get(0).getId());
        assertTrue(frameset, frameset.contains("Visual_pageEditor.do?page=" + page[0]));

        String p = page[0].toString();
        // Two elements are added, from factories 0 and 18. The refused factory 10 below must leave
        // the page at exactly two, as the getSize check shows.
        admin.request(controller, "GET", "Visual_createElement.do", "page", p, "factory", "0");
        admin.request(controller, "GET", "Visual_createElement.do", "page", p, "factory", "18");
        // an element type the page does not offer is refused
        admin.request(controller, "GET", "Visual_createElement.do", "page", p, "factory", "10");
        final Long[] ids = new Long[2];
        admin.transaction(() -> {
            Page free = themes().getPage(page[0]);
            assertEquals(2, free.getSize());
            ids[0] = free.getElements().get(0).getId();
            ids[1] = free.getElements().get(1).getId();
        });
        admin.request(controller, "GET", "Visual_renameElement.do", "page", p,
            "elementId", ids[1].toString(), "elementName", "Contact link");
        // ids[1] is the second element. Moving position 1 by offset -1 brings it to the front, so
        // its editElement call must come before that of ids[0] in the editor markup.
        String editor = admin.request(controller, "GET", "Visual_repositionElement.do", "page", p,
            "position", "1", "offset", "-1").toString();
        assertTrue(editor, editor.indexOf("editElement(" + ids[1]) < editor.indexOf("editElement(" + ids[0]));
        // ids[0], the element from factory 0, opens in P403, the same page the free HTML test uses
        // for elements of type 0.
        assertTrue(editor, editor.contains("editElement(" + ids[0] + ", 'P403')"));

        // Deleting ids[0] leaves only the renamed element, so the single element left must carry
        // the new name.
        admin.request(controller, "GET", "Visual_deleteElement.do", "page", p,
            "element", ids[0].toString());
        admin.transaction(() -> {
            Element left = themes().getPage(page[0]).getElements().get(0);
            assertEquals(1, themes().getPage(page[0]).getSize());
            assertEquals("Contact link", left.getName());
        });
    }

    @Test
    public void elementTemplateIsSavedForItsOwnElementTypeOnly() throws Exception {
        // One initialized instance serves the GET, the POST and the refused GET below.
        final ShoppingCart servlet = AdminSession.init(new ShoppingCart());
        final Long[] elementIds = new Long[2];
        // Scans every page of theme 1 for one element of type 26 and one of type 0, and the last
        // match of the scan wins. If no element matches, the slot stays null and the toString
        // calls below throw NullPointerException.
        admin.transaction(() -> {
            for (Page page : themes().getTheme(1L).getPages()) {
                for (Element element : page.getElements()) {
                    if (element.getTypeId() == 26L) elementIds[0] = element.getId();
                    if (element.getTypeId() == 0L) elementIds[1] = element.getId();
                }
            }
        });
        // a new cart shows its default template
        String form = admin.request(servlet::doGet, "GET", "ShoppingCart",
            "elementID", elementIds[0].toString()).toString();
        // Accepts either quoting style for the startHtml field name.
        assertTrue(form, form.contains("name='startHtml'") || form.contains("name=\"startHtml\""));
        admin.request(servlet::doPost, "POST", "ShoppingCart", "elementID", elementIds[0].toString(),
            "action", "1", "startHtml", "<table class='cart'>", "basketHtml", "<tr><td>$item_name$</td></tr>",
            "groupingHtml", "", "groupSize", "1", "endHtml", "</table>");
        // The saved template is read back through the element of type 26 and must start with the
        // posted table tag.
        admin.transaction(() -> {
            ShoppingCartTemplate template = themes().getShoppingCartTemplateWAE(themes().getElementById(elementIds[0]));
            assertEquals("<table class='cart'>", template.getStartHtml());
        });
        // The element of type 0 is of another type than this servlet edits, so it answers with the
        // removed message instead of the form.
        String refused = admin.request(servlet::doGet, "GET", "ShoppingCart",
            "elementID", elementIds[1].toString()).toString();
        assertTrue(refused, refused.contains("The page or element has been removed."));
    }

    @Test
    public void textEditorSavesAFileOfTheFileManager() throws Exception {
        final TextEditor editor = AdminSession.init(new TextEditor());
        // mkdir runs inside a transaction. The File below is built as the file manager root plus
        // the database name, which is where the folder must appear.
        admin.transaction(() -> FileKeeper.getInstance(admin.database).mkdir("html/css"));
        File file = new File(WorkspaceDefaults.getFileManagerRootDirectory(),
            admin.database + "/html/css/shop.css");
        Files.write(file.toPath(), "body { color: navy; }".getBytes("UTF-8"));
        // dir=css here names the html/css folder created above. The file's text must appear in the
        // editor page.
        String page = admin.request(editor::doGet, "GET", "TextEditor", "dir", "css", "file", "shop.css").toString();
        assertTrue(page, page.contains("body { color: navy; }"));
        // save carries its button value along with the new data. The file on disk must then hold
        // exactly the posted text, read as UTF-8.
        admin.request(editor::doPost, "POST", "TextEditor", "dir", "css", "file", "shop.css",
            "data", "body { color: green; }", "save", "Save");
        assertEquals("body { color: green; }", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void editorStyleIsReadFromTheShopNotFromAnotherHost() throws Exception {
        admin.transaction(() -> FileKeeper.getInstance(admin.database).mkdir("html/css"));
        Files.write(new File(WorkspaceDefaults.getFileManagerRootDirectory(), admin.database + "/html/css/shop.css")
            .toPath(), "p { color: navy; }".getBytes("UTF-8"));
        // another host's server, answering one request with a style sheet
        final ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 lets the system choose a free port, the backlog is 1 and only loopback is bound.
        // The thread accepts one connection, reads the header lines up to the blank line, answers
        // with a red style sheet and closes. An IOException, such as the one from closing the
        // unused listener, ends the thread quietly.
        new Thread(() -> {
            try (Socket s = other.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                }
                s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: text/css\r\n\r\np { color: red; }".getBytes("UTF-8"));
            } catch (IOException closed) {
            }
        }).start();
        try {
            // src holds two sheet addresses joined by '|': the shop's sheet on localhost:8080 and
            // the other server's. The answer must hold the shop file's navy and nothing of the
            // other host's red.
            String css = admin.request(admin.controller(), "GET", "Visual_tinyMCECss.do", "framefree", "true", "src",
                "http://localhost:8080/css/shop.css|http://127.0.0.1:" + other.getLocalPort() + "/site.css").toString();
            assertTrue(css, css.contains("color: navy") && !css.contains("color: red"));
        } finally {
            // Closing in finally also ends the thread's accept if no request ever arrived.
            other.close();
        }
    }

    @Test
    public void freeHtmlElementOpensAUtf8FileOfASubfolder() throws Exception {
        // The query joins row values with ';', so the first part of the split is the lowest ID
        // among elements of type 0.
        String element = admin.query("select ID from Elements where TypeID = 0 order by ID").split(";")[0];
        admin.transaction(() -> FileKeeper.getInstance(admin.database).mkdir("html/texts"));
        File file = new File(WorkspaceDefaults.getFileManagerRootDirectory(),
            admin.database + "/html/texts/welcome.html");
        // The text is written as UTF-8 with non-ASCII letters, so a page that read it in another
        // charset would fail the match below.
        Files.write(file.toPath(), "<p>Hyv\u00e4\u00e4 p\u00e4iv\u00e4\u00e4</p>".getBytes("UTF-8"));
        String page = admin.request(AdminSession.init(new P403())::doGet, "GET", "P403", "elementID", element,
            "selectedFile", "texts/welcome.html").toString();
        // The page shows the file HTML-escaped: the tags appear as &lt; and &gt;, and the ä
        // letters stay as they are.
        assertTrue(page, page.contains("&lt;p&gt;Hyv\u00e4\u00e4 p\u00e4iv\u00e4\u00e4&lt;/p&gt;"));
    }

    @Test
    public void searchElementShowsAButtonAddressWithAQueryOnce() throws Exception {
        // Every element of type 1 gets a picture address whose query has two parameters. The page
        // must escape its & exactly once, as &amp;.
        admin.update("update Elements set Pictures = 'pics/search.gif?v=1&size=2' where TypeID = 1");
        String element = admin.query("select ID from Elements where TypeID = 1").split(";")[0];
        String page = admin.request(AdminSession.init(new P404())::doGet, "GET", "P404", "elementID", element).toString();
        assertTrue(page, page.contains("value='pics/search.gif?v=1&amp;size=2'"));
    }

    @Test
    public void basketSettingsFormSendsTheFormToken() throws Exception {
        String element = admin.query("select ID from Elements where TypeID = 26").split(";")[0];
        String page = admin.request(AdminSession.init(new P405())::doGet, "GET", "P405", "elementID", element).toString();
        assertTrue(page, page.contains("name=\"workspace_admin_token\""));
    }

    @Test
    public void registrationFieldsKeepTheConfirmationHtml() throws Exception {
        // The Html column is set directly, and the form is then posted without any Html parameter.
        // The column must keep its value, which the query ends with its row ';'.
        admin.update("update Elements set Html = '<p>Welcome!</p>' where TypeID = 13");
        String element = admin.query("select ID from Elements where TypeID = 13").split(";")[0];
        admin.request(AdminSession.init(new P413())::doPost, "POST", "P413", "elementID", element, "action", "1",
            "registration_username_input", "User name", "registration_password_input", "Password",
            "registration_passconfirm_input", "Password again", "formPosition", "1", "align", "1", "fieldsPosition", "1");
        assertEquals("<p>Welcome!</p>;", admin.query("select Html from Elements where TypeID = 13"));
    }

    @Test(expected = java.sql.SQLException.class)
    public void failedElementUpdateIsReported() throws Exception {
        // Maps a column name to a value. The name matches no column of Elements, so the update
        // must reach the database and raise SQLException.
        java.util.Hashtable<String, String> data = new java.util.Hashtable<String, String>();
        data.put("NoSuchColumn", "x");
        jalnotia.sse.DBModel.getInstance(admin.database).sql.updateTable("Elements", data, "ID = 1");
    }
}
