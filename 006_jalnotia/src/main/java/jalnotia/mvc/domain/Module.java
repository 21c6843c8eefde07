package jalnotia.mvc.domain;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.domain.AbstractIdentifiable;

/**
 * A <code>Module</code> passes each request through its <code>ControllerFilter</code>s to its
 * <code>Controller</code>. A Module may have no Controller when one of its filters always ends
 * the request.
 * 
 * 
 */
public class Module extends AbstractIdentifiable {

    private String name;

    private String path;

    private List<ControllerFilter> filters;

    private Controller controller;

    /**
     * @param name the name; it keeps the request and session attributes of Modules apart.
     */
    public Module(String name) {
        this.name = name;
        filters = new LinkedList<ControllerFilter>();
    }

    public String getName() {
        return name;
    }

    /**
     * The path is the start of the servlet paths of this Module's requests, such as "/shop_".
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Adds a filter after those already added.
     * 
     * @return this Module.
     */
    public Module addFilter(ControllerFilter filter) {
        filters.add(filter);
        return this;
    }

    public void setController(Controller controller) {
        this.controller = controller;
        controller.setModule(this);
    }

    /**
     * Runs the filters in the order they were added, then the Controller.
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        new ControllerFilterChain(filters, controller).doFilter(request, response);
    }

}
