package jalnotia.workspace.admin.login.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.ControllerFilter;
import jalnotia.mvc.domain.ControllerFilterChain;
import jalnotia.mvc.domain.View;

/**
 * <p>Displays a View.</p>
 */
public class ViewDisplayer extends ControllerFilter {

    /**
     * Set only by the constructor; a null view fails only when display is called.
     */
    private View view;

    /**
     * Creates a ViewDisplayer.
     * @param view view
     */
    public ViewDisplayer(View view) {
        setView(view);
    }

    /** 
     * {@inheritDoc}
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response, ControllerFilterChain chain)
                            throws ServletException, IOException {

        // This filter never calls the chain, so it has to be the last one: any filter placed after
        // it does not run.
        getView().display(request, response);
    }

    /**
     * Gets the view.
     * @return View the view to display
     */
    private View getView() {
        return view;
    }

    /**
     * Sets the view.
     * @param view the view
     */
    private void setView(View view) {
        this.view = view;
    }

}
