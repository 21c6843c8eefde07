/*
 * Builds a dynamic-proxy HttpServletRequest for unit tests whose behaviour comes from this
 * handler's own state: a parameter map filled by setParameter, and a session object that is by
 * default the proxy of a fresh HttpSessionMock and can be replaced with setSession. Tests pass
 * getMockRequest() to the code under test, and every call on it enters invoke, which serves the
 * parameter and getSession methods and answers null for anything else.
 */
package jalnotia.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/** Mock HttpServletRequest class for unit testing.
 */
public class HttpServletRequestMock implements InvocationHandler {

    private Object mockRequest = null;
    /**
     * Maps each parameter name to a String array; setParameter always stores a one-element array,
     * so a second call for the same name replaces the value instead of adding one.
     */
    private Map parameters = new HashMap();
    private Object session = new HttpSessionMock().getMockSession();

    public HttpServletRequestMock() {
        // create mock request
        Class[] proxyInterfaces = new Class[1];
        proxyInterfaces[0] = HttpServletRequest.class;
        this.mockRequest = Proxy.newProxyInstance(
                HttpServletRequest.class.getClassLoader(),
                proxyInterfaces,
                this);
    }

    public Object invoke(
            Object proxy,
            Method method,
            Object[] args) throws Throwable {
        if (proxy != this.mockRequest) {
            throw new IllegalArgumentException(
                    "unknown proxy given." +
                    " This method shouldn't be explicitly called.");
        } else {
            // Dispatch is by method name alone; an unmatched method gets null, which for a method
            // with a primitive return type makes the proxy call throw NullPointerException.
            String methodName = method.getName();
            if ( methodName.equals("getParameter") ) {
                return this.getParameter(args[0].toString());
            } else if (methodName.equals("getParameterNames")) {
                return this.getParameterNames();
            } else if (methodName.equals("getParameterValues")) {
                return this.getParameterValues(args[0].toString());
            } else if ( methodName.equals("getSession") && args != null && (args[0] != null) ) {
                // getSession(false) returns the held session, or null when none is held.
                return this.getSession(Boolean.parseBoolean(args[0].toString()));
            } else if ( methodName.equals("getSession") && (args == null || args[0] == null) ) {
                // getSession() without arguments behaves like getSession(true)
                return this.getSession(true);
            } else return null;
        }
    }

    public Object getMockRequest() {
        return this.mockRequest;
    }

    private String getParameter(String parameter) {
        // Example: after setParameter("a", "x") this returns "x"; an unknown name or an empty
        // array gives null.
        String[] values = this.getParameterValues(parameter);
        if (null == values) {
            return null;
        } else {
            if (0 < values.length) {
                return values[0];
            } else {
                return null;
            }
        }
    }

    public void setParameter(String parameter, String value) {
        this.parameters.put(parameter, new String[] {value});
    }

    private Enumeration getParameterNames() {
        Vector parameterKeys = new Vector(this.parameters.keySet());
        return parameterKeys.elements();
    }

    private String[] getParameterValues(String parameter) {
        return (String[])this.parameters.get(parameter);
    }

    /**
     * Never creates a session: with create true it still returns the held object, which is null
     * after setSession(null).
     */
    public Object getSession(boolean create) {
        if (!create && this.session == null) {
            return null;
        }
        return this.session;
    }

    private void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    public void setSession(Object mockSession) {
        this.session = mockSession;
    }
}
