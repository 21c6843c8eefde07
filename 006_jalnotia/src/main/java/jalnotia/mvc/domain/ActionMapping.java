package jalnotia.mvc.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An "action" mapping provides a mechanism for performing advanced
 * business logic in conjunction to the <code>Controller</code>.  Actions
 * can be associated with a Form, which populates fields, validates input,
 * and handles data transfer.
 * 
 * 
 */
public class ActionMapping extends PathMapping implements Serializable {

    private Action<Form> action;

    private String defaultForward;

    private String formName;

    private Map<String, String> forwards;

    private boolean validateForm;

    /**
     * Constructs an <code>ActionMapping</code> with a configurable
     * set of forwards.
     */
    public ActionMapping() {
        // The defaults are no forwards and validation switched on.
        setForwards(new HashMap<String, String>());
        setValidateForm(true);
    }

    /**
     * Adds a result to path mapping.
     * 
     * @param result the result returned from the <code>Action</code>.
     * @param path the next Path to execute.
     */
    public void addForward(String result, String path) {
        // A second forward for the same result replaces the earlier path.
        forwards.put(result, path);
    }

    @Override
    public String delegateRequest(HttpServletRequest request, HttpServletResponse response) {
        Form form = null;
        // Without a form name, the action receives a null form.
        if (getFormName() != null) {
            // Get the existing form or create a new one
            form = getController().getForm(request, getFormName());
            // Parse the parameters from the request
            form.populate(request);
            if (isValidateForm()) {
                // Validate the form parameters
                FormErrors errors = form.validate();
                // Errors are stored even when they are empty, so views can always read them for
                // this form.
                getController().setErrors(request, getFormName(), errors);
                // On validation failure the action is not run and no ActionResult is stored. The
                // request goes to the form's editor path instead.
                if (!errors.isEmpty()) {
                    return getController().getFormFactory(getFormName()).getEditor();
                }
            }
        }
        ActionResult result = getAction().perform(form, request);
        getController().setActionResult(request, result);
        // The forward is selected by the result's name, e.g. "success" or "failure".
        String forward = getForward(result.toString());
        if (forward == null) {
            // An unmapped result falls back to the default forward. If that is also null,
            // Controller sends a 404.
            forward = getDefaultForward();
        }
        return forward;
    }

    public Action<Form> getAction() {
        return action;
    }

    public String getDefaultForward() {
        return defaultForward;
    }

    public String getFormName() {
        return formName;
    }

    private String getForward(String result) {
        return forwards.get(result);
    }

    public boolean isValidateForm() {
        return validateForm;
    }

    public void setAction(Action<Form> action) {
        this.action = action;
    }

    @Override
    protected void setController(Controller controller) {
        super.setController(controller);
        // The action must be set before this mapping is added to a Controller, since it is
        // dereferenced here.
        getAction().setController(controller);
    }

    public void setDefaultForward(String forward) {
        defaultForward = forward;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setForwards(Map<String, String> forwards) {
        this.forwards = forwards;
    }

    public void setValidateForm(boolean validate) {
        validateForm = validate;
    }

}
