package jalnotia.mvc.domain;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A <code>View</code> renders the response of a request.
 * 
 * 
 */
public abstract class View extends Configurable {

    private Controller controller;

    /**
     * This stays null until the View's mapping is added to a <code>Controller</code>.
     */
    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * @return the MIME type of the rendered response.
     */
    public abstract String getContentType();

    /**
     * @param request the current request.
     * @return the response content.
     */
    public abstract String renderResponse(HttpServletRequest request);

    /**
     * Writes the rendered response with this View's content type.
     * 
     * @param request the current request.
     * @param response the response to write to.
     * @throws IOException if writing fails.
     */
    public void display(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String content = renderResponse(request);
        response.setContentType(getContentType());
        PrintWriter writer = response.getWriter();
        writer.write(content);
        writer.flush();
    }

}
