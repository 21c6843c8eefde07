package jalnotia.sse.web.admin.appearance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.file.FileKeeper;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.sse.client.FrameSetInfo;
import jalnotia.sse.client.templatewae.ShoppingCartTemplate;
import jalnotia.sse.theme.ThemeBackup;
import jalnotia.sse.util.Notification;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.create.CreateOrganization;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.controller.ControllerServlet;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.page.FreePage;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.FormToken;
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
            throw new IllegalStateException(e);
        }
    }

    private String org;
    private DatabaseHandle db;
    private HttpSession session;

    @Before
    public void organization() throws Exception {
        org = "appearancetest" + System.currentTimeMillis();
        db = DatabaseAccess.getDatabaseHandle();
        CreateOrganization.main(new String[] {org});
        session = (HttpSession) new HttpServletRequestMock().getSession(true);
        session.setAttribute("sse.admin.user", "admin");
        session.setAttribute("sse.admin.database", org);
        session.setAttribute("sse.admin.lang", "en");
        FormToken.addTokenToSession(session);
    }

    @After
    public void drop() throws Exception {
        db.dropDatabase(org);
    }

    /** A form request of the admin session to the given servlet path. */
    private HttpServletRequest request(final String method, final String path, String... params) {
        final HttpServletRequestMock mock = new HttpServletRequestMock();
        mock.setSession(session);
        mock.setParameter("workspace_admin_token", FormToken.getTokenFromSession((HttpServletRequest) mock.getMockRequest()));
        for (int i = 0; i < params.length; i += 2) {
            mock.setParameter(params[i], params[i + 1]);
        }
        final Object base = mock.getMockRequest();
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    String name = m.getName();
                    if (name.equals("setAttribute")) return attributes.put(args[0], args[1]);
                    if (name.equals("getAttribute")) return attributes.get(args[0]);
                    if (name.equals("removeAttribute")) return attributes.remove(args[0]);
                    if (name.equals("getMethod")) return method;
                    if (name.equals("getContentType")) return "application/x-www-form-urlencoded";
                    if (name.equals("getServletPath")) return path;
                    if (name.equals("getContextPath")) return "";
                    return m.invoke(base, args);
                }
            });
    }

    /** Runs the call in a transaction of the organization; returns the page and the redirect. */
    private String[] call(Call call) throws Exception {
        final String[] answer = {null, null};
        final StringWriter page = new StringWriter();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletResponse.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getName().equals("sendRedirect")) answer[1] = (String) args[0];
                    if (m.getName().equals("getWriter")) return new PrintWriter(page);
                    if (m.getName().equals("getOutputStream")) return new ServletOutputStream() {
                        public void write(int b) { bytes.write(b); }
                    };
                    if (m.getName().equals("isCommitted")) return Boolean.FALSE;
                    return null;
                }
            });
        DatabaseTransactionManager.setupTransaction(org);
        try {
            call.run(res);
            DatabaseTransactionManager.commit();
        } catch (Exception e) {
            DatabaseTransactionManager.rollback();
            throw e;
        }
        answer[0] = page.toString() + bytes.toString("ISO-8859-1");
        return answer;
    }

    /** The servlet's configuration: no context, the given init parameter (name, value) if any. */
    private ServletConfig config(final String... param) {
        return (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ServletConfig.class}, (proxy, m, args) -> {
                if (m.getName().equals("getInitParameterNames")) return Collections.enumeration(Arrays.asList(param).subList(0, param.length / 2));
                if (m.getName().equals("getInitParameter")) return param.length > 0 && param[0].equals(args[0]) ? param[1] : null;
                return null;
            });
    }

    private interface Call {
        void run(HttpServletResponse res) throws Exception;
    }

    private ThemeManager themes() {
        return ManagerFactoryLocator.getManagerFactory().getThemeManager();
    }

    @Test
    public void themePagesSetWhatTheShopReads() throws Exception {
        call(res -> new P1402().doPost(request("POST", "/P1402", "action", "1", "themeName", "Autumn",
            "shopTitle", "Autumn shop", "styleSheetURL", "autumn.css"), res));
        call(res -> new P1403().doPost(request("POST", "/P1403", "action", "1",
            "frame_sizes", "180\u00a4\u00a460\u00a4\u00a430\u00a4\u00a42"), res));
        call(res -> new P1407().doPost(request("POST", "/P1407", "action", "1", "framefreeinuse", "false",
            "inframeset", "false"), res));
        call(res -> new P1406().doPost(request("POST", "/P1406", "action", "1",
            "key", Notification.EMPTY_BASKET, "value", "Your basket is empty, sorry"), res));
        // without action 1 nothing is saved
        call(res -> new P1402().doPost(request("POST", "/P1402", "action", "0", "shopTitle", "Other"), res));

        call(res -> {
            Theme theme = themes().getDefaultTheme();
            assertEquals("Autumn", theme.getName());
            assertEquals("Autumn shop", theme.getValue("shop_title"));
            assertEquals("autumn.css", theme.getValue("style_sheet_url"));
            ClientTypeBean clientType = new ClientTypeBean(themes(), theme);
            assertFalse(clientType.isFrameFree());
            assertEquals(2, new FrameSetInfo(clientType, theme).getFrameMode());
            assertEquals("Your basket is empty, sorry", new Notification(Notification.EMPTY_BASKET, theme).getText());
        });
    }

    @Test
    public void exportedThemeImportsBackOverTheChangedTheme() throws Exception {
        call(res -> new P3301().doGet(request("GET", "/P3301", "theme", "1"), res));
        byte[] backup = call(res -> new P3301().doGet(request("GET", "/P3301", "download", "yes"), res))[0]
            .getBytes("ISO-8859-1");
        call(res -> new P1402().doPost(request("POST", "/P1402", "action", "1", "shopTitle", "Changed"), res));

        // the upload step of P3302 keeps the read backup in the session; the next step overwrites
        session.setAttribute(P3302.THEMEBACKUP_SESSION_KEY, new ThemeBackup(new ByteArrayInputStream(backup)));
        String page = call(res -> new P3302().doPost(request("POST", "/P3302", "theme", "1"), res))[0];
        assertTrue(page, page.contains("The theme was replaced."));
        call(res -> assertEquals("Shop", themes().getTheme(1L).getValue("shop_title")));
    }

    @Test
    public void pageEditorAddsRenamesMovesAndDeletesElements() throws Exception {
        final ControllerServlet controller = new ControllerServlet();
        controller.init(config("config/Visual", "visual.xml"));
        String frameset = call(res -> controller.service(request("GET", "/Visual_createPage.do", "theme", "1",
            "pageType", FreePage.TYPE_ID.toString(), "pageName", "About us"), res))[0];
        final Long[] page = new Long[1];
        call(res -> page[0] = themes().getTheme(1L).getPages(FreePage.TYPE_ID).get(0).getId());
        assertTrue(frameset, frameset.contains("Visual_pageEditor.do?page=" + page[0]));

        String p = page[0].toString();
        call(res -> controller.service(request("GET", "/Visual_createElement.do", "page", p, "factory", "0"), res));
        call(res -> controller.service(request("GET", "/Visual_createElement.do", "page", p, "factory", "18"), res));
        // an element type the page does not offer is refused
        call(res -> controller.service(request("GET", "/Visual_createElement.do", "page", p, "factory", "10"), res));
        final Long[] ids = new Long[2];
        call(res -> {
            Page free = themes().getPage(page[0]);
            assertEquals(2, free.getSize());
            ids[0] = free.getElements().get(0).getId();
            ids[1] = free.getElements().get(1).getId();
        });
        call(res -> controller.service(request("GET", "/Visual_renameElement.do", "page", p,
            "elementId", ids[1].toString(), "elementName", "Contact link"), res));
        String editor = call(res -> controller.service(request("GET", "/Visual_repositionElement.do", "page", p,
            "position", "1", "offset", "-1"), res))[0];
        assertTrue(editor, editor.indexOf("editElement(" + ids[1]) < editor.indexOf("editElement(" + ids[0]));
        assertTrue(editor, editor.contains("editElement(" + ids[0] + ", 'P403')"));

        call(res -> controller.service(request("GET", "/Visual_deleteElement.do", "page", p,
            "element", ids[0].toString()), res));
        call(res -> {
            Element left = themes().getPage(page[0]).getElements().get(0);
            assertEquals(1, themes().getPage(page[0]).getSize());
            assertEquals("Contact link", left.getName());
        });
    }

    @Test
    public void elementTemplateIsSavedForItsOwnElementTypeOnly() throws Exception {
        final ShoppingCart servlet = new ShoppingCart();
        servlet.init(config());
        final Long[] cart = new Long[2];
        call(res -> {
            for (Page page : themes().getTheme(1L).getPages()) {
                for (Element element : page.getElements()) {
                    if (element.getTypeId() == 26L) cart[0] = element.getId();
                    if (element.getTypeId() == 0L) cart[1] = element.getId();
                }
            }
        });
        // a new cart shows its default template
        String form = call(res -> servlet.doGet(request("GET", "/ShoppingCart",
            "elementID", cart[0].toString()), res))[0];
        assertTrue(form, form.contains("name='startHtml'") || form.contains("name=\"startHtml\""));
        call(res -> servlet.doPost(request("POST", "/ShoppingCart", "elementID", cart[0].toString(),
            "action", "1", "startHtml", "<table class='cart'>", "basketHtml", "<tr><td>$item_name$</td></tr>",
            "groupingHtml", "", "groupSize", "1", "endHtml", "</table>"), res));
        call(res -> {
            ShoppingCartTemplate template = themes().getShoppingCartTemplateWAE(themes().getElementById(cart[0]));
            assertEquals("<table class='cart'>", template.getStartHtml());
        });
        String refused = call(res -> servlet.doGet(request("GET", "/ShoppingCart",
            "elementID", cart[1].toString()), res))[0];
        assertTrue(refused, refused.contains("The page or element has been removed."));
    }

    @Test
    public void textEditorSavesAFileOfTheFileManager() throws Exception {
        final TextEditor editor = new TextEditor();
        editor.init(config());
        call(res -> FileKeeper.getInstance(org).mkdir("html/css"));
        File file = new File(WorkspaceDefaults.getFileManagerRootDirectory(),
            org + "/html/css/shop.css");
        Files.write(file.toPath(), "body { color: navy; }".getBytes("UTF-8"));
        String page = call(res -> editor.doGet(request("GET", "/TextEditor", "dir", "css", "file", "shop.css"), res))[0];
        assertTrue(page, page.contains("body { color: navy; }"));
        call(res -> editor.doPost(request("POST", "/TextEditor", "dir", "css", "file", "shop.css",
            "data", "body { color: green; }", "save", "Save"), res));
        assertEquals("body { color: green; }", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
