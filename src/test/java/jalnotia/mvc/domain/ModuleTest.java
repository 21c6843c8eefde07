/*
 * Builds a Module from inline controller XML through ModuleXMLDAO and drives its handleRequest
 * with proxy request and response objects. It checks the path a request takes: filter, then form
 * population and validation, then the action and its forward, then the decorated view, or the
 * form's editor view when validation fails. The nested classes are the form, action, views and
 * filters that the XML names by class. A module built directly from a single filter shows that a
 * filter can end a request without any controller.
 */
package jalnotia.mvc.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import jalnotia.data.xml.StreamFactory;
import jalnotia.mvc.data.xml.ModuleXMLDAO;

/** Requests through Modules read from module XML by ModuleXMLDAO, as ControllerServlet runs them. */
public class ModuleTest {

    /**
     * Binary-name prefix of the nested classes; the '$' form is what the XML type attributes need
     * for the classes to be found by name.
     */
    private static final String T = "jalnotia.mvc.domain.ModuleTest$";

    /**
     * A missing name parameter is the only validation error, and it is the error count that
     * TextView prints.
     */
    public static class NameForm extends Form {
        String name;
        public void populate(HttpServletRequest request) { name = request.getParameter("name"); }
        public void reset(HttpServletRequest request) { name = null; }
        public FormErrors validate() {
            FormErrors errors = new FormErrors();
            if (name == null) errors.rejectValue("name", new Message("required"));
            return errors;
        }
    }

    /**
     * The suffix comes from the action's init parameter in the XML, so a name of Ann gives "Hello
     * Ann!".
     */
    public static class GreetAction extends Action<NameForm> {
        public ActionResult perform(NameForm form, HttpServletRequest request) {
            request.setAttribute("greeting", "Hello " + form.name + getInitParameter("suffix"));
            return ActionResult.SUCCESS;
        }
    }

    /**
     * Prints its text init parameter, the greeting attribute (null when no action ran) and the
     * number of errors recorded for the name field of nameForm.
     */
    public static class TextView extends View {
        public String getContentType() { return "text/plain"; }
        public String renderResponse(HttpServletRequest request) {
            return getInitParameter("text") + ":" + request.getAttribute("greeting") + ":"
                    + getController().getErrors(request, "nameForm").getErrors("name").size();
        }
    }

    /**
     * Wraps whatever view is nested inside it in the XML in square brackets.
     */
    public static class Brackets extends ViewDecorator {
        public String renderResponse(HttpServletRequest request) {
            return "[" + getDecorated().renderResponse(request) + "]";
        }
    }

    /**
     * Records its init parameter on the request and passes the request on, so the later steps
     * still run.
     */
    public static class MarkFilter extends ControllerFilter {
        public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                throws ServletException, java.io.IOException {
            request.setAttribute("mark", getInitParameter("mark"));
            chain.doFilter(request, response);
        }
    }

    /**
     * Never calls the chain, so no action or view runs and the body stays empty.
     */
    public static class StopFilter extends ControllerFilter {
        public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                throws java.io.IOException {
            response.sendError(403);
        }
    }

    /**
     * The form's editor is the edit view, which is shown when validation fails; greet forwards its
     * success result to show, and show is TextView wrapped by Brackets.
     */
    private static final String CONTROLLER = "<controller>"
            + "<form-factory name='nameForm' type='" + T + "NameForm' editor='edit'/>"
            + "<action-mapping path='greet' form='nameForm' default='missing'>"
            + "  <action type='" + T + "GreetAction'><init><param name='suffix'>!</param></init></action>"
            + "  <forward result='success'>show</forward>"
            + "</action-mapping>"
            + "<view-mapping path='show'><view type='" + T + "Brackets'>"
            + "  <view type='" + T + "TextView'><init><param name='text'>shown</param></init></view></view>"
            + "</view-mapping>"
            + "<view-mapping path='edit'><view type='" + T + "TextView'><init><param name='text'>edit</param></init></view>"
            + "</view-mapping></controller>";

    /**
     * The stream factory returns a new stream over the same bytes on every call; no output stream
     * is provided, so the DAO is only used to load.
     */
    private static Module load(final String xml) {
        Module module = new ModuleXMLDAO(new StreamFactory() {
            public InputStream createInputStream() {
                return new ByteArrayInputStream(xml.getBytes());
            }
            public OutputStream createOutputStream() {
                return null;
            }
        }).load().get(0);
        // With this path, servlet paths like /test_greet resolve to the mapping greet, and
        // /test_nothing to no mapping at all.
        module.setPath("/test_");
        return module;
    }

    /** Request and response stand-ins; the response map holds status, contentType and body. */
    private static Object[] exchange(String servletPath, String name) {
        // Request attributes set during handling, read back by views and by run.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final Map<String, Object> result = new HashMap<String, Object>();
        final StringWriter body = new StringWriter();
        final String[] values = { servletPath, name };
        // Only these four request methods do anything; every other method returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getLoader(),
                new Class[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String m = method.getName();
                        if (m.equals("getServletPath")) return values[0];
                        if (m.equals("getParameter")) return args[0].equals("name") ? values[1] : null;
                        if (m.equals("getAttribute")) return attributes.get(args[0]);
                        if (m.equals("setAttribute")) attributes.put((String) args[0], args[1]);
                        return null;
                    }
                });
        // Any call other than getWriter also snapshots the body into the result, and getWriter
        // hands out a new PrintWriter over the same buffer each time.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getLoader(),
                new Class[] { HttpServletResponse.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String m = method.getName();
                        if (m.equals("sendError")) result.put("status", args[0]);
                        if (m.equals("setContentType")) result.put("contentType", args[0]);
                        if (m.equals("getWriter")) return new PrintWriter(body);
                        result.put("body", body.toString());
                        return null;
                    }
                });
        // run reads these entries by index, so their order matters.
        return new Object[] { request, response, result, attributes, body };
    }

    private static ClassLoader getLoader() {
        return ModuleTest.class.getClassLoader();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> run(Module module, String servletPath, String name) throws Exception {
        Object[] exchange = exchange(servletPath, name);
        // The body is read again afterwards because text written after the last recorded call
        // would be missing from the snapshot.
        module.handleRequest((HttpServletRequest) exchange[0], (HttpServletResponse) exchange[1]);
        Map<String, Object> result = (Map<String, Object>) exchange[2];
        result.put("body", exchange[4].toString());
        // The mark attribute is copied out so the caller can check whether the filter ran.
        result.put("mark", ((Map<String, Object>) exchange[3]).get("mark"));
        return result;
    }

    @Test
    public void requestReachesActionFormValidationAndView() throws Exception {
        Module module = load("<module name='test'><filter type='" + T + "MarkFilter'>"
                + "<init><param name='mark'>seen</param></init></filter>" + CONTROLLER + "</module>");
        // The name comes from the module element's attribute.
        assertEquals("test", module.getName());

        // valid form: filter, action with its init parameter, forward, decorated view
        Map<String, Object> result = run(module, "/test_greet", "Ann");
        // Set by MarkFilter from its XML parameter, which proves the filter ran before the
        // controller.
        assertEquals("seen", result.get("mark"));
        // The action's greeting reaches the view, Brackets wraps it, and the error count is 0.
        assertEquals("[shown:Hello Ann!:0]", result.get("body"));
        assertEquals("text/plain", result.get("contentType"));

        // invalid form: the action is skipped and the form's editor shows the errors
        assertEquals("edit:null:1", run(module, "/test_greet", null).get("body"));

        // a view path directly, and an unmapped path
        assertEquals("[shown:null:0]", run(module, "/test_show", null).get("body"));
        result = run(module, "/test_nothing", null);
        // An unmapped path gives status 404 and writes nothing.
        assertEquals(404, result.get("status"));
        assertEquals("", result.get("body"));
    }

    @Test
    public void filterStopsTheChain() throws Exception {
        Module module = load("<module name='test'><filter type='" + T + "StopFilter'/>" + CONTROLLER + "</module>");
        Map<String, Object> result = run(module, "/test_show", "Ann");
        // StopFilter answers 403 before any mapping is looked at, even for a valid path and name.
        assertEquals(403, result.get("status"));
        assertEquals("", result.get("body"));

        // a module of filters only, as the login servlets build
        result = run(new Module("").addFilter(new StopFilter()), "/Login", null);
        // The filter-only module rejects the request the same way, and without any view no content
        // type is set.
        assertEquals(403, result.get("status"));
        assertNull(result.get("contentType"));
    }
}
