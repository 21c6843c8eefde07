package jalnotia.mvc.domain;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A "view" mapping displays a <code>View</code> for its path.
 * 
 * 
 */
public class ViewMapping extends PathMapping {

    private View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Passes the <code>Controller</code> on to the View, so the view must be set before this
     * mapping is added to a Controller.
     */
    @Override
    protected void setController(Controller controller) {
        super.setController(controller);
        getView().setController(controller);
    }

    /**
     * Displays the View.
     * 
     * @return null, as a View ends the request.
     */
    @Override
    public String delegateRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        getView().display(request, response);
        return null;
    }

}
