/*
 * Filter that tells the browser to drop every cookie the request carried, then passes the request
 * on unchanged.
 */
package jalnotia.workspace.admin.login.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;

/**
 * <p>Squashes all cookies sent from the client.</p>
 */
public class CookieSquasher extends ControllerFilter {

	@Override
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                                                                throws ServletException, IOException {

        // getCookies returns null rather than an empty array when the request has no cookies,
        // hence the check.
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                // Each cookie is answered with one of the same name, a placeholder value, max age
                // 0 and path /, and a max age of 0 tells the browser to delete it.
                Cookie c = new Cookie(cookie.getName(), "false");
                c.setMaxAge(0);
                c.setPath("/");
                response.addCookie(c);
            }
        }
        
        chain.doFilter(request, response);

    }

}
