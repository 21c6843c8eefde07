/*
 * Builds a dynamic-proxy HttpSession for unit tests that keeps attributes in a map and a random
 * session id. invoke serves getAttribute, getAttributeNames, getId, removeAttribute and
 * setAttribute, and returns null for all other methods. HttpServletRequestMock creates one of
 * these per request mock and hands out its proxy from getSession.
 */
package jalnotia.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/** Mock HttpSession class for unit testing.
 */
public class HttpSessionMock implements InvocationHandler {

    private Object mockSession = null;
    /**
     * Every access goes through a synchronized method of this handler, so the plain HashMap may be
     * shared by threads using the same session proxy.
     */
    private HashMap attributes = new HashMap();
    /**
     * The decimal string of a random double, so ids from separate mocks are very likely but not
     * certainly different.
     */
    private String sessionId = new Double(Math.random()).toString();

    public HttpSessionMock() {
        // create mock session
        Class[] proxyInterfaces = new Class[1];
        proxyInterfaces[0] = HttpSession.class;
        this.mockSession = Proxy.newProxyInstance(
                HttpSession.class.getClassLoader(),
                proxyInterfaces,
                this);
    }

    public Object invoke(
            Object proxy,
            Method method,
            Object[] args) throws Throwable {
        if (proxy != this.mockSession) {
            throw new IllegalArgumentException(
                    "unknown proxy given." +
                    " This method shouldn't be explicitly called.");
        } else {
            String methodName = method.getName();
            if ( methodName.equals("getAttribute") ) {
                return this.getAttribute(args[0].toString());
            } else if (methodName.equals("getAttributeNames")) {
                return this.getAttributeNames();
            } else if (methodName.equals("getId")) {
                return this.getSessionId();
            } else if (methodName.equals("removeAttribute")) {
                this.removeAttribute(args[0].toString());
            } else if (methodName.equals("setAttribute")) {
                this.setAttribute(args[0].toString(), args[1]);
            }
        }
        return null;
    }

    private synchronized Object getAttribute(String parameter) {
        return this.attributes.get(parameter);
    }

    private synchronized Enumeration getAttributeNames() {
        // Copies the names into a Vector first, so the returned enumeration is unaffected by later
        // setAttribute or removeAttribute calls.
        Vector parameterKeys = new Vector(this.attributes.keySet());
        return parameterKeys.elements();
    }

    public Object getMockSession() {
        return this.mockSession;
    }

    private String getSessionId() {
        return this.sessionId;
    }

    private synchronized void removeAttribute(String parameter) {
        this.attributes.remove(parameter);
    }

    private synchronized void setAttribute(String parameter, Object value) {
        // A null value removes the attribute, as HttpSession.setAttribute does, so getAttribute
        // then returns null.
        if (value == null) {
            this.attributes.remove(parameter);
        } else {
            this.attributes.put(parameter, value);
        }
    }

}
