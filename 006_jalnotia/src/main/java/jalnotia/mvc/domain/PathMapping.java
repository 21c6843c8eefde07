package jalnotia.mvc.domain;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Binds a path of a <code>Controller</code> to the object handling requests for it.
 * 
 * 
 */
public abstract class PathMapping implements Serializable {

    private String path;

    private Controller controller;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * This stays null until the mapping is added to a <code>Controller</code>.
     */
    public Controller getController() {
        return controller;
    }

    /**
     * Called by the <code>Controller</code> this mapping is added to.
     */
    protected void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Handles a request for the path.
     * 
     * @param request the current request.
     * @param response the response to write to.
     * @return the path to continue with, or null.
     * @throws IOException if writing the response fails.
     */
    public abstract String delegateRequest(HttpServletRequest request, HttpServletResponse response)
            throws IOException;

}
