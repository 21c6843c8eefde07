package jalnotia.sse.client.broadcaster;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Interface for SessionBroadcasters.
 */
public interface SessionBroadcaster {
    /**
     * Broadcasts session to some store
     * @param session HttpSession object
     * @param request the current request
     * @param response the current response
     */
    public void broadcast(HttpSession session, HttpServletRequest request, HttpServletResponse response);
}
