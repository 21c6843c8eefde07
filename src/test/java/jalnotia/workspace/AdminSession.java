/*
 * Creates a fresh organization database, named by the prefix plus the current time in
 * milliseconds, and logs an admin into a mock session. It then drives servlets with request and
 * response objects built as java.lang.reflect.Proxy instances. Each request or upload builds a
 * request proxy and pairs it with a response proxy that fills an Answer. The serving code runs
 * inside transaction, which sets up DatabaseTransactionManager for this database and then commits
 * or rolls back. query and update use their own JDBC connection from the handle, while soap and
 * tie build SOAP messages for services. The session, database name, handle and lazily built
 * controller are shared by all calls, and drop must be called last to remove the database.
 */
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
import java.sql.Connection;
import java.sql.ResultSet;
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
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.xml.rpc.server.TieBase;
import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import jalnotia.sse.client.ParameterStore;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.util.MD5;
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
 * Customers' requests, SOAP callers and SQL on the organization go through here too.
 */
public class AdminSession {

    /** What a servlet answered. */
    public static class Answer {
        /**
         * Set by sendRedirect; stays null when the servlet does not redirect.
         */
        public String location;
        /**
         * Stays 200 unless sendError is called; setStatus is not recorded, because the response
         * proxy ignores it.
         */
        public int status = 200;
        /**
         * Receives what is written through getWriter, while bytes receives what goes through
         * getOutputStream.
         */
        public final StringWriter page = new StringWriter();
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /**
         * Gives only the text page; location, status and bytes are not part of it.
         */
        public String toString() {
            return page.toString();
        }
    }

    /** What answers a request: a servlet's service, or any code given the request and the response. */
    public interface Page {
        void serve(HttpServletRequest req, HttpServletResponse res) throws Exception;
    }

    /** Code run in a transaction of the organization. */
    public interface Work {
        void run() throws Exception;
    }

    /** What answers a SOAP message. */
    public interface SoapService {
        SOAPMessage process(SOAPMessage message) throws Exception;
    }

    /**
     * The prefix followed by the creation time in milliseconds; the constructor creates the
     * organization database under this name.
     */
    public final String database;
    public final HttpSession session;
    /**
     * The same handle serves query, update and drop.
     */
    private final DatabaseHandle handle;
    /**
     * Built on the first call to controller() and reused afterwards.
     */
    private ControllerServlet controller;

    public AdminSession(String prefix) throws Exception {
        database = prefix + System.currentTimeMillis();
        handle = DatabaseAccess.getDatabaseHandle();
        // Runs the tool's command-line entry with the database name, so the organization exists
        // before the session refers to it.
        CreateOrganization.main(new String[] {database});
        // Only the session of the mock request is kept; the mock request itself is discarded.
        session = (HttpSession) new HttpServletRequestMock().getSession(true);
        session.setAttribute("sse.admin.user", "admin");
        session.setAttribute("sse.admin.database", database);
        session.setAttribute("sse.admin.lang", "en");
        // withToken later reads the token from the session attribute workspace.admin.formtoken, so
        // it must be in place before any request.
        FormToken.addTokenToSession(session);
    }

    public void drop() throws Exception {
        // Removes only the database created in the constructor.
        handle.dropDatabase(database);
    }

    /** The servlet, initialised with no init parameters. */
    public static <T extends HttpServlet> T init(T servlet) throws Exception {
        // The proxy config answers getInitParameterNames with an empty enumeration and returns
        // null for every other method, including getInitParameter and getServletContext.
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
        // web.xml is read only once; later calls return the same controller.
        if (controller == null) {
            final Map<String, String> params = new HashMap<String, String>();
            // Collects the init-params of all servlets and filters in the file into one map, so a
            // name that appears twice keeps the last value; the texts are not trimmed here.
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("001_jalnotia/src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("init-param");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                params.put(e.getElementsByTagName("param-name").item(0).getTextContent(),
                    e.getElementsByTagName("param-value").item(0).getTextContent());
            }
            controller = new ControllerServlet();
            // Unlike init, this config answers getInitParameter from the collected map, so the
            // controller sees the config/... module files.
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

    /**
     * A GET or form POST of name/value pairs (a name may repeat) with the session's form token; the path may
     * go on with a path info (Servlet/info).
     */
    public Answer request(HttpServlet servlet, String method, String path, String... pairs) throws Exception {
        // Passes the servlet's service method as the Page, so the servlet itself dispatches on
        // getMethod.
        return request(servlet::service, method, path, pairs);
    }

    /** The same answered by any code, e.g. a servlet's doPost or a module's handleRequest. */
    public Answer request(Page page, String method, String path, String... pairs) throws Exception {
        // Uses the admin's own session, with no body and no Authorization header, and appends the
        // form token as a final pair.
        return request(session, page, method, path, null, null, withToken(pairs));
    }

    private String[] withToken(String... pairs) {
        // The two extra slots hold the token name and value: the pairs ("actn","1") become
        // ("actn","1","workspace_admin_token", token).
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 2);
        all[pairs.length] = "workspace_admin_token";
        all[pairs.length + 1] = (String) session.getAttribute("workspace.admin.formtoken");
        return all;
    }

    /**
     * A request of another session (a customer's: no form token); a POST without a body is a form, a body (if
     * any) comes with its Authorization header.
     */
    public Answer request(HttpSession session, Page page, String method, String path, String body, String authorization,
            String... pairs) throws Exception {
        // LinkedHashMap keeps names in first-seen order, which is the order of the query string
        // and of getParameterNames.
        Map<String, String[]> params = new LinkedHashMap<String, String[]>();
        // The pairs are read two at a time; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            String[] old = params.get(pairs[i]);
            // A repeated name grows its array by one: ("a","1","a","2") gives a -> ["1","2"], and
            // getParameter then returns "1".
            String[] values = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
            values[values.length - 1] = pairs[i + 1];
            params.put(pairs[i], values);
        }
        // A POST without a body gets the form content type; with a body, the content type stays
        // null and the body is sent as UTF-8 bytes.
        return service(page, request(session, method, path, params, body == null ? null : body.getBytes("UTF-8"),
            body == null && method.equals("POST") ? "application/x-www-form-urlencoded" : null, authorization));
    }

    /** A multipart POST of the fields and one file (name, file name, content). */
    public Answer upload(HttpServlet servlet, String path, String fileField, String fileName, String content,
            String... fields) throws Exception {
        // Each part starts with "--" plus the boundary, and the closing line adds a trailing "--".
        String boundary = "----crmtestboundary";
        StringBuilder body = new StringBuilder();
        // The form token goes into the body as an ordinary text part, like the other fields.
        String[] all = withToken(fields);
        for (int i = 0; i < all.length; i += 2) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                .append(all[i]).append("\"\r\n\r\n").append(all[i + 1]).append("\r\n");
        }
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
            .append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: text/plain\r\n\r\n")
            .append(content).append("\r\n--").append(boundary).append("--\r\n");
        // The parameter map is empty, so getParameter returns null for every field and the servlet
        // has to parse the multipart body from getInputStream.
        return service(servlet::service, request(session, "POST", path, new HashMap<String, String[]>(),
            body.toString().getBytes("UTF-8"), "multipart/form-data; boundary=" + boundary, null));
    }

    /**
     * Serving and ParameterStore.commit share one transaction; if either throws, the transaction
     * is rolled back and the exception reaches the caller instead of an Answer.
     */
    private Answer service(final Page page, final HttpServletRequest req) throws Exception {
        final Answer answer = new Answer();
        transaction(() -> {
            page.serve(req, response(answer));
            // Runs after the page has been served, inside the same transaction.
            ParameterStore.commit(req);
        });
        return answer;
    }

    /** Runs the work in a transaction of the organization, committed unless it throws. */
    public void transaction(Work work) throws Exception {
        // The work gets no connection argument; it relies on what DatabaseTransactionManager has
        // set up for this database.
        DatabaseTransactionManager.setupTransaction(database);
        try {
            work.run();
            DatabaseTransactionManager.commit();
        } catch (Exception e) {
            DatabaseTransactionManager.rollback();
            throw e;
        }
    }

    /** The rows of the query, the values of a row joined by ',' and each row ended by ';'. */
    public String query(String sql) throws Exception {
        // Opens its own connection from the handle and closes it in finally, apart from any
        // transaction.
        Connection con = handle.getConnection(database);
        try {
            ResultSet rs = con.createStatement().executeQuery(sql);
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Each value is read with getString, and a null value shows as "null": a row
                    // (1, null) gives "1,null;", and no rows give "".
                    rows.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
                }
            }
            return rows.toString();
        } finally {
            con.close();
        }
    }

    /** Runs the statements on the organization's database. */
    public void update(String... sql) throws Exception {
        Connection con = handle.getConnection(database);
        try {
            for (String s : sql) {
                // Statements run in the given order on one connection; one that fails throws, and
                // the rest are not run.
                con.createStatement().executeUpdate(s);
            }
        } finally {
            con.close();
        }
    }

    /**
     * The reply, as text, of the service to the command (its prefix bound to the namespace) with the
     * values in order and the MD5 of their text and the hash key, in a transaction of the organization.
     * (SAAJ 1.3 uses the JDK's XML classes, which .mvn/jvm.config exports for the web program.)
     */
    public String soap(final SoapService service, String prefix, String namespace, String command, String hashKey,
            String... namesAndValues) throws Exception {
        // body collects the prefixed elements, and values collects the concatenated text that is
        // hashed.
        StringBuilder body = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append('<').append(prefix).append(':').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1])
                .append("</").append(prefix).append(':').append(namesAndValues[i]).append('>');
            // Tags inside a value are stripped before hashing, so "<b>x</b>" contributes "x",
            // while the element keeps the value with its tags.
            values.append(namesAndValues[i + 1].replaceAll("<[^>]*>", ""));
        }
        // The hash is the MD5 of all stripped values followed by hashKey, placed in a final
        // prefix:Hash element inside the command element; values are not escaped, so a value can
        // carry its own XML.
        String xml = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
            + "<" + prefix + ":" + command + " xmlns:" + prefix + "=\"" + namespace + "\">" + body
            + "<" + prefix + ":Hash>" + new MD5(values + hashKey) + "</" + prefix + ":Hash></" + prefix + ":" + command
            + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        final SOAPMessage message = MessageFactory.newInstance().createMessage(new MimeHeaders(),
            new ByteArrayInputStream(xml.getBytes("UTF-8")));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The service runs and its reply is written inside the transaction; if it throws, the
        // transaction is rolled back and nothing is returned.
        transaction(() -> service.process(message).writeTo(out));
        return out.toString("UTF-8");
    }

    /** The envelope of the tie's reply to the text/xml request, read back with a plain DOM parser. */
    public static Element tie(TieBase tie, String envelope) throws Exception {
        // The envelope goes in as text/xml, and after handle the context holds the reply; it is
        // serialised and parsed again namespace-aware, so callers can use the
        // getElementsByTagNameNS lookups.
        SOAPMessageContext context = new SOAPMessageContext();
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", "text/xml");
        context.setMessage(context.createMessage(headers, new ByteArrayInputStream(envelope.getBytes("UTF-8"))));
        tie.handle(context);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        context.getMessage().writeTo(out);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
    }

    private HttpServletRequest request(final HttpSession session, final String method, final String path,
            final Map<String, String[]> params, final byte[] body, final String contentType, final String authorization)
            throws Exception {
        final Map<String, Object> attributes = new HashMap<String, Object>();
        // The one stream is shared, so a second getInputStream continues where earlier reads
        // stopped.
        final ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
        StringBuilder query = new StringBuilder();
        // Names go in as they are and values are URL-encoded as UTF-8, so ("q","a b") gives
        // "q=a+b".
        for (Map.Entry<String, String[]> e : params.entrySet()) {
            for (String v : e.getValue()) {
                query.append(query.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(v, "UTF-8"));
            }
        }
        final String queryString = query.toString();
        // The path is split at its first slash: "Servlet/info" gives servlet path "/Servlet" and
        // path info "/info", and "Servlet" gives "/Servlet" and null.
        final int slash = path.indexOf('/');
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
                    if (n.equals("getServletPath")) return "/" + (slash < 0 ? path : path.substring(0, slash));
                    if (n.equals("getPathInfo")) return slash < 0 ? null : path.substring(slash);
                    if (n.equals("getRequestURI")) return BuildConstants.getAdminRoot() + path;
                    if (n.equals("getRequestURL")) return new StringBuffer("http://localhost" + BuildConstants.getAdminRoot() + path);
                    // Only a GET exposes the query string; for a POST the parameters exist only
                    // through the parameter methods, and a form POST has an empty body.
                    if (n.equals("getQueryString")) return method.equals("GET") && queryString.length() > 0 ? queryString : null;
                    if (n.equals("getContentType")) return contentType;
                    // Returns -1 when there is no body.
                    if (n.equals("getContentLength")) return body == null ? -1 : body.length;
                    if (n.equals("getCharacterEncoding")) return "UTF-8";
                    if (n.equals("getRemoteAddr")) return "127.0.0.1";
                    if (n.equals("getServerName")) return "localhost";
                    if (n.equals("getLocale")) return java.util.Locale.ENGLISH;
                    // Authorization is the only header answered; getHeaders and getHeaderNames
                    // stay empty even when it is set.
                    if (n.equals("getHeader")) return "Authorization".equals(a[0]) ? authorization : null;
                    if (n.equals("getHeaders") || n.equals("getHeaderNames")) return Collections.emptyEnumeration();
                    if (n.equals("getInputStream")) return new ServletInputStream() {
                        public int read() {
                            // Returns -1 at the end of the body, as ByteArrayInputStream does.
                            return in.read();
                        }
                    };
                    // Every other method returns null; for one with a primitive return type, such
                    // as isSecure or getIntHeader, the proxy then throws NullPointerException.
                    return null;
                }
            });
    }

    /** The response whose redirect, error status, page and bytes the answer keeps. */
    public static HttpServletResponse response(final Answer answer) {
        return (HttpServletResponse) Proxy.newProxyInstance(AdminSession.class.getClassLoader(),
            new Class[] {HttpServletResponse.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    String n = m.getName();
                    // The location is recorded, and control falls through to return null because
                    // sendRedirect is void.
                    if (n.equals("sendRedirect")) answer.location = (String) a[0];
                    // For both sendError(int) and sendError(int, String), a[0] is the status code.
                    if (n.equals("sendError")) answer.status = (Integer) a[0];
                    // Each call makes a new PrintWriter over the same StringWriter; a PrintWriter
                    // around a Writer adds no buffer, so the text reaches page at once.
                    if (n.equals("getWriter")) return new PrintWriter(answer.page);
                    if (n.equals("getOutputStream")) return new ServletOutputStream() {
                        public void write(int b) {
                            answer.bytes.write(b);
                        }
                    };
                    // Counts as committed only after a redirect; an error status or written output
                    // does not count.
                    if (n.equals("isCommitted")) return answer.location != null;
                    // URLs come back unchanged, with no session id added.
                    if (n.equals("encodeURL") || n.equals("encodeRedirectURL")) return a[0];
                    return null;
                }
            });
    }
}
