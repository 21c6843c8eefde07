package jalnotia.workspace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalnotia.sse.client.ParameterStore;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.create.CreateOrganization;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.controller.ControllerServlet;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.FormToken;

/**
 * An admin of a new organization (CreateOrganization on the local PostgreSQL, admin logged in)
 * sending requests to the administration's servlets the way the browser and ManagerFactoryFilter
 * do: each request in its own transaction, the form token sent along, the page kept as text.
 */
public class AdminSession {

    /** What a servlet answered. */
    public static class Answer {
        public String location;
        public int status = 200;
        public final StringWriter page = new StringWriter();
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public String toString() {
            return page.toString();
        }
    }

    public final String database;
    public final HttpSession session;
    private final DatabaseHandle handle;
    private ControllerServlet controller;

    public AdminSession(String prefix) throws Exception {
        database = prefix + System.currentTimeMillis();
        handle = DatabaseAccess.getDatabaseHandle();
        CreateOrganization.main(new String[] {database});
        session = (HttpSession) new HttpServletRequestMock().getSession(true);
        session.setAttribute("sse.admin.user", "admin");
        session.setAttribute("sse.admin.database", database);
        session.setAttribute("sse.admin.lang", "en");
        FormToken.addTokenToSession(session);
    }

    public void drop() throws Exception {
        handle.dropDatabase(database);
    }

    /** The servlet, initialised with no init parameters. */
    public static <T extends HttpServlet> T init(T servlet) throws Exception {
        servlet.init((ServletConfig) Proxy.newProxyInstance(AdminSession.class.getClassLoader(),
            new Class[] {ServletConfig.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    return m.getName().equals("getInitParameterNames") ? Collections.emptyEnumeration() : null;
                }
            }));
        return servlet;
    }

    /** The MVC controller with the module files web.xml gives it. */
    public ControllerServlet controller() throws Exception {
        if (controller == null) {
            final Map<String, String> params = new HashMap<String, String>();
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("001_jalnotia/src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("init-param");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                params.put(e.getElementsByTagName("param-name").item(0).getTextContent(),
                    e.getElementsByTagName("param-value").item(0).getTextContent());
            }
            controller = new ControllerServlet();
            controller.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ServletConfig.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        if (m.getName().equals("getInitParameterNames")) return Collections.enumeration(params.keySet());
                        if (m.getName().equals("getInitParameter")) return params.get(a[0]);
                        return null;
                    }
                }));
        }
        return controller;
    }

    /** A GET or form POST of name/value pairs (a name may repeat) with the session's form token. */
    public Answer request(HttpServlet servlet, String method, String path, String... pairs) throws Exception {
        Map<String, String[]> params = new LinkedHashMap<String, String[]>();
        for (int i = 0; i < pairs.length; i += 2) {
            String[] old = params.get(pairs[i]);
            String[] values = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
            values[values.length - 1] = pairs[i + 1];
            params.put(pairs[i], values);
        }
        params.put("workspace_admin_token", new String[] {(String) session.getAttribute("workspace.admin.formtoken")});
        return service(servlet, request(method, path, params, null, null));
    }

    /** A multipart POST of the fields and one file (name, file name, content). */
    public Answer upload(HttpServlet servlet, String path, String fileField, String fileName, String content,
            String... fields) throws Exception {
        String boundary = "----crmtestboundary";
        StringBuilder body = new StringBuilder();
        String[] all = java.util.Arrays.copyOf(fields, fields.length + 2);
        all[fields.length] = "workspace_admin_token";
        all[fields.length + 1] = (String) session.getAttribute("workspace.admin.formtoken");
        for (int i = 0; i < all.length; i += 2) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                .append(all[i]).append("\"\r\n\r\n").append(all[i + 1]).append("\r\n");
        }
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
            .append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: text/plain\r\n\r\n")
            .append(content).append("\r\n--").append(boundary).append("--\r\n");
        return service(servlet, request("POST", path, new HashMap<String, String[]>(),
            body.toString().getBytes("UTF-8"), "multipart/form-data; boundary=" + boundary));
    }

    private Answer service(HttpServlet servlet, HttpServletRequest req) throws Exception {
        Answer answer = new Answer();
        DatabaseTransactionManager.setupTransaction(database);
        try {
            servlet.service(req, response(answer));
            ParameterStore.commit(req);
            DatabaseTransactionManager.commit();
        } catch (Exception e) {
            DatabaseTransactionManager.rollback();
            throw e;
        }
        return answer;
    }

    private HttpServletRequest request(final String method, final String path, final Map<String, String[]> params,
            final byte[] body, final String contentType) throws Exception {
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String[]> e : params.entrySet()) {
            for (String v : e.getValue()) {
                query.append(query.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(v, "UTF-8"));
            }
        }
        final String queryString = query.toString();
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    String n = m.getName();
                    if (n.equals("getParameter")) return params.containsKey(a[0]) ? params.get(a[0])[0] : null;
                    if (n.equals("getParameterValues")) return params.get(a[0]);
                    if (n.equals("getParameterNames")) return Collections.enumeration(params.keySet());
                    if (n.equals("getParameterMap")) return params;
                    if (n.equals("getSession")) return session;
                    if (n.equals("getAttribute")) return attributes.get(a[0]);
                    if (n.equals("setAttribute")) return attributes.put((String) a[0], a[1]);
                    if (n.equals("removeAttribute")) return attributes.remove(a[0]);
                    if (n.equals("getMethod")) return method;
                    if (n.equals("getServletPath")) return "/" + path;
                    if (n.equals("getRequestURI")) return BuildConstants.getAdminRoot() + path;
                    if (n.equals("getRequestURL")) return new StringBuffer("http://localhost" + BuildConstants.getAdminRoot() + path);
                    if (n.equals("getQueryString")) return method.equals("GET") && queryString.length() > 0 ? queryString : null;
                    if (n.equals("getContentType")) return contentType;
                    if (n.equals("getContentLength")) return body == null ? -1 : body.length;
                    if (n.equals("getCharacterEncoding")) return "UTF-8";
                    if (n.equals("getRemoteAddr")) return "127.0.0.1";
                    if (n.equals("getServerName")) return "localhost";
                    if (n.equals("getLocale")) return java.util.Locale.ENGLISH;
                    if (n.equals("getHeaders") || n.equals("getHeaderNames")) return Collections.emptyEnumeration();
                    if (n.equals("getInputStream")) return new ServletInputStream() {
                        public int read() {
                            return in.read();
                        }
                    };
                    return null;
                }
            });
    }

    private HttpServletResponse response(final Answer answer) {
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletResponse.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    String n = m.getName();
                    if (n.equals("sendRedirect")) answer.location = (String) a[0];
                    if (n.equals("sendError")) answer.status = (Integer) a[0];
                    if (n.equals("getWriter")) return new PrintWriter(answer.page);
                    if (n.equals("getOutputStream")) return new ServletOutputStream() {
                        public void write(int b) {
                            answer.bytes.write(b);
                        }
                    };
                    if (n.equals("isCommitted")) return answer.location != null;
                    if (n.equals("encodeURL") || n.equals("encodeRedirectURL")) return a[0];
                    return null;
                }
            });
    }
}
