/*
 * Wraps a real HttpServletRequest in a dynamic proxy so that, for multipart/form-data requests,
 * getParameter, getParameterValues and getParameterNames are answered by a MultipartRequest parsed
 * once in the constructor. All other calls, and all calls on non-multipart requests, pass straight
 * to the wrapped request. Callers hand getProxy() to code expecting a normal request, and
 * tryGetMultipart later recovers the parsed MultipartRequest from such a proxy. If parsing fails
 * with IOException, the handler keeps a null MultipartRequest and falls back to the wrapped
 * request for those three methods as well.
 */
package jalnotia.util;

import http.utils.multipartrequest.MultipartRequest;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.sse.util.MultiPartRequestFactory;

/**
 * Wraps a HttpServletRequest and supplies getParameter and getParameterValues
 * methods by using http.utils.multipartrequest.MultipartRequest instance,
 * whenever appropriate.
 */
public class HttpServletRequestProxy implements InvocationHandler {
    /**
     * log4j logger.
     */
    private static Logger logger =  Logger.getLogger(HttpServletRequestProxy.class);
    /**
     * Proxy HttpServletRequest handled by this instance.
     */
    Object proxy;
    /**
     * HttpServletRequest to be wrapped.
     */
    HttpServletRequest innerReq;
    /**
     * If true, innerreq's contenttype is multipart.
     */
    boolean isMultipart;
    /**
     * If request is multipart, a MultipartRequest instance.
     */
    MultipartRequest multipart;

    public HttpServletRequestProxy(HttpServletRequest req) throws Exception {
        if (req == null) {
            throw new NullPointerException("Nulls are not allowed");
        }
        innerReq = req;
        // Decided once from the content type prefix; a null content type counts as not multipart.
        isMultipart =
            (innerReq.getContentType() != null
                && innerReq.getContentType().startsWith("multipart/form-data"));
        if (isMultipart) {
            try {
                // Only IOException is caught and turns into fallback mode; any other exception
                // from the factory propagates out of the constructor.
                multipart = MultiPartRequestFactory.create(req);
            } catch (IOException e) {
                logger.warn("IOException during creation of MultipartRequest: "
                    + e);
                multipart = null;
            }
        }
        Class[] proxyInterfaces = new Class[1];
        proxyInterfaces[0] = HttpServletRequest.class;
        // The proxy uses the wrapped request's class loader and implements only
        // HttpServletRequest, so casting it to a container-specific request subtype fails.
        this.proxy =
            Proxy.newProxyInstance(
                innerReq.getClass().getClassLoader(),
                proxyInterfaces,
                this);

    }

    /**
     * If possible, cleans tmp dir.
     */
    public void cleanUpTmpDir() {
        // Passes the wrapped request, not the proxy, to the factory cleanup.
        MultiPartRequestFactory.delTmpDir(innerReq);
    }
    public HttpServletRequest getRealRequest() {
        return innerReq;
    }
    public boolean isMultipart() {
        return isMultipart;
    }
    public HttpServletRequest getProxy() {
        return (HttpServletRequest) proxy;
    }
    public Object invoke(Object proxy, Method m, Object[] args)
        throws Throwable {
        if (proxy != this.proxy) {
            throw new IllegalArgumentException(
                "unknown proxy given."
                    + " This method shouldn't be explicitly called.");
        }
        String name = m.getName();
        Object result;
        if (isMultipart && name.equals("getParameter")) {
            // bypass the normal behaviour since this is a multipart request
            if (multipart != null) {
                result = multipart.getURLParameter((String) args[0]);
            } else {
                result = invokeInner(m, args);
            }
        } else if (isMultipart && name.equals("getParameterValues")) {
            // same w/ getParameterValues
            if (multipart != null) {
                // Values come from the URL parameters of the multipart parser and are copied into
                // a String array; no values yields null instead of an empty array, matching the
                // usual getParameterValues contract for a missing parameter.
                Enumeration e = multipart.getURLParameters((String)args[0]);
                List list = new LinkedList();
                while (e.hasMoreElements())  {
                    list.add(e.nextElement());
                }
                if (list.size() == 0)  {
                    result = null;
                } else {
                    String[] array =
                        (String[]) list.toArray(new String[list.size()]);
                    result = array;
                }
            } else {
                result = invokeInner(m, args);
            }
        } else if (isMultipart && name.equals("getParameterNames")) {
            // and once more with getParamaterNames
            if (multipart != null) {
                result = multipart.getParameterNames();
            } else {
                result = invokeInner(m, args);
            }
        } else {
            // Reflective invocation wraps exceptions from the real request in
            // InvocationTargetException; invokeInner rethrows the original cause.
            result = invokeInner(m, args);
        }
        return result;
    }
    private Object invokeInner(Method m, Object[] args) throws Throwable {
        try {
            // args is null for no-argument methods, which Method.invoke accepts as an empty
            // argument list.
            return m.invoke(innerReq, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
    public MultipartRequest getMultipartRequest() {
        // Throws for non-multipart requests, but returns null for a multipart request whose
        // parsing failed.
        if (!isMultipart) {
            throw new IllegalStateException("Not a multipartrequest.");
        }
        return multipart;
    }
    public static MultipartRequest tryGetMultipart(
        HttpServletRequest request) {
        // Returns null for any request not created by this class or not multipart; request itself
        // must not be null because getClass is called on it.
        if (!Proxy.isProxyClass(request.getClass())) {
            return null;
        }
        InvocationHandler handler = Proxy.getInvocationHandler(request);
        if (!(handler instanceof HttpServletRequestProxy)) {
            return null;
        }
        HttpServletRequestProxy proxy =
            (HttpServletRequestProxy) Proxy.getInvocationHandler(request);
        if (!proxy.isMultipart()) {
            return null;
        }
        return proxy.getMultipartRequest();
    }
}
