/*
 * Drives the two-stage admin login with mock requests and checks where each stage redirects and
 * what ends up in the session. request() builds an HttpServletRequest from a query string on an
 * HttpServletRequestMock and wraps it in a dynamic proxy that answers attributes, address and
 * request-line calls itself. The redirect query from the dispatcher stage is the input of the
 * LoginController stage, so the stages must run in that order. Each test makes its own
 * organization and drops it in finally. The second test also swaps sessions through proxies to see
 * the user stored in a new session.
 */
package jalnotia.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jalnotia.workspace.AdminSession.response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.AdminSession.Answer;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.operator.web.LoginControllerDispatcher;

/**
 * The admin login of the web program, through its servlets: the operator's login form
 * (LoginControllerDispatcher, /workspace.admin/Login) sends the admin on to the organization's
 * LoginController, which checks the password and starts the session. Runs on the local PostgreSQL
 * that .ci/run starts, with a new organization (admin / admin) made by CreateOrganization.
 */
public class LoginTest {

    /**
     * Splits the query on & and each pair on its first =, URL-decoding the value as UTF-8; a name
     * without = gets the empty string.
     */
    private static HttpServletRequest request(String query, final HttpSession session) throws Exception {
        final HttpServletRequestMock mock = new HttpServletRequestMock();
        // The session, when given, is attached before any servlet asks for it; null leaves the
        // mock's own session handling.
        if (session != null) {
            mock.setSession(session);
        }
        for (String pair : query.split("&")) {
            String[] nv = pair.split("=", 2);
            mock.setParameter(nv[0], nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
        }
        final Object base = mock.getMockRequest();
        // Attributes live in this map held by the proxy, so setAttribute and getAttribute work for
        // the servlet without going through the mock.
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(LoginTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    String name = m.getName();
                    if (name.equals("setAttribute")) return attributes.put(args[0], args[1]);
                    if (name.equals("getAttribute")) return attributes.get(args[0]);
                    if (name.equals("getRemoteAddr")) return "127.0.0.1";
                    if (name.equals("getServerName")) return "localhost";
                    if (name.equals("isSecure")) return false;
                    if (name.equals("getMethod")) return "GET";
                    if (name.equals("getProtocol")) return "HTTP/1.1";
                    if (name.equals("getRequestURL")) return new StringBuffer("http://localhost:8080/workspace.admin/Login");
                    // Only English is offered, matching Language=en in the queries.
                    if (name.equals("getLocales")) return Collections.enumeration(Collections.singleton(Locale.ENGLISH));
                    // Every other call goes to the mock request by reflection.
                    return m.invoke(base, args);
                }
            });
    }

    @Test
    public void adminLogsInAndWrongPasswordGetsTheLoginError() throws Exception {
        AdminSession admin = new AdminSession("logintest");
        String org = admin.database;
        try {
            // the form at /workspace.admin/Login sends the admin on to the organization's own Login
            Answer stage1 = new Answer();
            // The dispatcher gets the plain password and redirects to the organization's Login
            // with a hash in its place.
            new LoginControllerDispatcher().service(request("Login=Log+in&Organization=" + org
                + "&User=admin&Password=admin&Language=en", null), response(stage1));
            String adminLogin = BuildConstants.getAdminRoot() + "Login?";
            assertTrue(stage1.location, stage1.location.startsWith(adminLogin));
            // Everything after the Login URL's '?' becomes the query of the second stage.
            String query = stage1.location.substring(adminLogin.length());
            // The query must carry this fixed hash, enclosed by & on both sides, where the plain
            // password was.
            assertTrue(query, query.contains("&Password=f60359b0ad92fec711964542f9160d58&"));

            // LoginController checks the hash, starts the admin session and opens Index
            HttpSession session = (HttpSession) new HttpServletRequestMock().getSession(true);
            // The session comes from a separate mock, so the test can read its attributes after
            // the servlet has run.
            Answer stage2 = new Answer();
            new LoginController().doPost(request(query, session), response(stage2));
            // A successful login redirects to Index and stores the organization and the user name
            // under the sse.admin keys.
            assertEquals(BuildConstants.getAdminRoot() + "Index", stage2.location);
            assertEquals(org, session.getAttribute("sse.admin.database"));
            assertEquals("admin", session.getAttribute("sse.admin.user"));

            // a wrong password goes back to the login form with error code 0, which it shows
            Answer refused = new Answer();
            // Replaces the hash with a different value of the same length and sends no session.
            new LoginController().doPost(request(query.replace("f60359b0ad92fec711964542f9160d58",
                "00000000000000000000000000000000"), null), response(refused));
            // The refusal goes back to the operator form with organization, user, language and
            // errorcode 0, and without the password.
            assertEquals("/workspace.admin/Login?Organization=" + org + "&User=admin&Language=en&errorcode=0",
                refused.location);
            Answer form = new Answer();
            // Passing the refusal's query back to the dispatcher shows that the form prints the
            // message for error code 0.
            new LoginControllerDispatcher().service(request(refused.location.split("\\?")[1], null), response(form));
            assertTrue(form.page.toString(), form.page.toString().contains("Invalid user name or password."));
        } finally {
            admin.drop();
        }
    }

    @Test
    public void loginGivesTheVisitorANewSession() throws Exception {
        AdminSession admin = new AdminSession("logintest");
        try {
            Answer stage1 = new Answer();
            new LoginControllerDispatcher().service(request("Login=Log+in&Organization=" + admin.database
                + "&User=admin&Password=admin&Language=en", null), response(stage1));
            // Runs the first stage as in the other test and keeps only its redirect query.
            String query = stage1.location.substring((BuildConstants.getAdminRoot() + "Login?").length());

            // the session the visitor had before logging in; as in the container, invalidate() ends
            // it and the next getSession(true) starts another one
            final HttpSession[] current = new HttpSession[1];
            // plain holds the attributes of the old session; after is the session that a new
            // getSession(true) hands out.
            final HttpSession plain = (HttpSession) new HttpServletRequestMock().getSession(true);
            final HttpSession after = (HttpSession) new HttpServletRequestMock().getSession(true);
            // before forwards every call to plain except invalidate, which clears current[0] so
            // that the visitor no longer sees it.
            final HttpSession before = (HttpSession) Proxy.newProxyInstance(LoginTest.class.getClassLoader(),
                new Class[] {HttpSession.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("invalidate")) return current[0] = null;
                        return m.invoke(plain, args);
                    }
                });
            // current[0] is the session the visitor's request reports; it starts as before.
            current[0] = before;
            final HttpServletRequest base = request(query, null);
            HttpServletRequest visitor = (HttpServletRequest) Proxy.newProxyInstance(LoginTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (!m.getName().equals("getSession")) return m.invoke(base, args);
                        // getSession() and getSession(true) switch to after only once current[0]
                        // is null, that is after invalidate; getSession(false) then returns null.
                        if (current[0] == null && (args == null || (Boolean) args[0])) current[0] = after;
                        return current[0];
                    }
                });

            Answer stage2 = new Answer();
            new LoginController().doPost(visitor, response(stage2));
            assertEquals(BuildConstants.getAdminRoot() + "Index", stage2.location);
            // The user must be stored only in the new session: before, read through plain, must
            // lack it.
            assertEquals(null, before.getAttribute("sse.admin.user"));
            assertEquals("admin", after.getAttribute("sse.admin.user"));
        } finally {
            admin.drop();
        }
    }
}
