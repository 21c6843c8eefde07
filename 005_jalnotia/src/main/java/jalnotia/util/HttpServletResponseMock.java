/*
 * Builds a dynamic-proxy HttpServletResponse for unit tests: invoke records cookies passed to
 * addCookie and answers getCharacterEncoding with a fixed value, returning null for every other
 * method.
 */
package jalnotia.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/** Mock HttpServletResponse class for unit testing.
 */
public class HttpServletResponseMock implements InvocationHandler {

    private Object mockResponce = null;
    /**
     * Nothing ever changes this value, since setCharacterEncoding falls through to the null return
     * in invoke.
     */
    private String characterEncoding = "ISO-8859-1";
    /**
     * Collects cookies in call order, duplicates included.
     */
    private List cookies = new ArrayList();

    public HttpServletResponseMock() {
        // create mock response
        Class[] proxyInterfaces = new Class[1];
        proxyInterfaces[0] = HttpServletResponse.class;
        this.mockResponce = Proxy.newProxyInstance(
                HttpServletResponse.class.getClassLoader(),
                proxyInterfaces,
                this);
    }

    public Object invoke(
            Object proxy,
            Method method,
            Object[] args) throws Throwable {
        if (proxy != this.mockResponce) {
            throw new IllegalArgumentException(
                    "unknown proxy given." +
                    " This method shouldn't be explicitly called.");
        } else {
            String methodName = method.getName();
            if ( methodName.equals("addCookie") ) {
                this.addCookie((Cookie) args[0]);
            } else if (methodName.equals("getCharacterEncoding")) {
                return this.getCharacterEncoding();
            }
            // Also reached after addCookie, whose void return ignores the null; unhandled methods
            // with primitive return types would throw NullPointerException at the proxy.
            return null;
        }
    }

    private void addCookie(Cookie cookie) {
        this.cookies.add(cookie);
    }

    private String getCharacterEncoding() {
        return this.characterEncoding;
    }

    public Object getMockResponce() {
        return this.mockResponce;
    }

}
