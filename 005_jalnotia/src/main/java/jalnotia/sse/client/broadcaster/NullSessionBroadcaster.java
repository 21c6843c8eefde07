package jalnotia.sse.client.broadcaster;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Useless dummy implementation of SessionBroadcaster interface.
 * Does nothing. Does not store sessions.
 */
public class NullSessionBroadcaster implements SessionBroadcaster {
    /**
     * Intentionally empty. The session is neither stored nor passed on.
     */
    public void broadcast(HttpSession session,HttpServletRequest req, HttpServletResponse res) {
    }
}
