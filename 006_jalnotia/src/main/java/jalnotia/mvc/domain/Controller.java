package jalnotia.mvc.domain;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The <code>Controller</code> class provides access to the different indexes
 * that are used by the system to identify the requested resource.
 * 
 * 
 */
public class Controller implements Serializable {

    /**
     * Attribute keys are ATTR_PREFIX + module name + suffix. For a module "admin" the forms key is
     * "jalnotia.mvc.Controller.admin.forms". This keeps several modules from sharing forms,
     * errors or results within one request or session.
     */
    private static final String ATTR_ACTION_RESULT = ".actionResult";

    private static final String ATTR_FORM_ERRORS = ".formErrors";

    private static final String ATTR_FORMS = ".forms";

    private static final String ATTR_PREFIX = "jalnotia.mvc.Controller.";

    private static final Logger logger = Logger.getLogger(Controller.class);

    private Map<String, ActionMapping> actionMappings;

    private Map<String, FormFactory> formFactories;

    private Module module;

    private Map<String, ViewMapping> viewMappings;

    public Controller() {
        setActionMappings(new HashMap<String, ActionMapping>());
        setFormFactories(new HashMap<String, FormFactory>());
        setViewMappings(new HashMap<String, ViewMapping>());
    }

    public void addActionMapping(ActionMapping mapping) {
        // A path may belong to only one action or view mapping, and a mapping to only one
        // Controller. A duplicate throws and nothing is added.
        if (mapping.getController() == null && !actionMappings.containsKey(mapping.getPath())
                && !viewMappings.containsKey(mapping.getPath())) {
            actionMappings.put(mapping.getPath(), mapping);
            mapping.setController(this);
        } else {
            String msg = "The path is already mapped: " + mapping;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }

    public void addFormFactory(FormFactory factory) {
        // Factory names must be unique within this Controller.
        if (formFactories.containsKey(factory.getName())) {
            String msg = "The factory is already mapped: " + factory;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        formFactories.put(factory.getName(), factory);
    }

    public void addViewMapping(ViewMapping mapping) {
        if (mapping.getController() == null && !actionMappings.containsKey(mapping.getPath())
                && !viewMappings.containsKey(mapping.getPath())) {
            viewMappings.put(mapping.getPath(), mapping);
            mapping.setController(this);
        } else {
            String msg = "The path is already mapped: " + mapping;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }

    public ActionMapping getActionMapping(String path) {
        if (path != null && actionMappings.containsKey(path)) {
            return actionMappings.get(path);
        }
        return null;
    }

    /**
     * Gets the result enumeration of the last request that produced an <code>ActionResult</code>.
     * 
     * @param request the request used to get the <code>ActionResult</code> from.
     * @return the <code>ActionResult</code> or <code>null</code> if none exists yet.
     */
    public ActionResult getActionResult(HttpServletRequest request) {
        // The module must be set before any request is handled, because its name is part of every
        // attribute key.
        return (ActionResult) request.getAttribute(ATTR_PREFIX + getModule().getName() + ATTR_ACTION_RESULT);
    }

    public FormErrors getErrors(HttpServletRequest request, String name) {
        Map<String, FormErrors> errors = (Map<String, FormErrors>) request.getAttribute(ATTR_PREFIX
                + getModule().getName() + ATTR_FORM_ERRORS);
        if (errors != null && errors.containsKey(name)) {
            return errors.get(name);
        }
        // An unknown name returns a new empty FormErrors. It is not stored in the request.
        return new FormErrors();
    }

    /**
     * Used to retrieve a <code>Form</code> instance by a <code>FormFactory</code> set and used
     * during creation of Mapping objects.
     * 
     * @param request the current request.
     * @param name the name of the form.
     * @return the existing <code>Form</code>, or a newly created and reset one.
     */
    public Form getForm(HttpServletRequest request, String name) {
        // Lookup order is: this request, then the session (only for session-scoped factories),
        // then a new instance. The same name therefore yields the same Form throughout one
        // request.
        Map<String, Form> requestForms = getRequestForms(request);

        Form form = requestForms.get(name);
        // Request form exists
        if (form != null) {
            return form;
        }

        // The name must match a registered FormFactory. An unknown name fails at
        // factory.isSessionScope().
        FormFactory factory = getFormFactory(name);

        if (factory.isSessionScope()) {
            form = getSessionForms(request).get(name);
        }

        // Existing form not found
        if (form == null) {
            // Only newly created forms are wired and reset. A form reused from the session keeps
            // its state.
            form = factory.createForm();
            form.setController(this);
            form.reset(request);
        }

        requestForms.put(name, form);
        if (factory.isSessionScope()) {
            getSessionForms(request).put(name, form);
        }

        return form;
    }

    /**
     * Gets the <code>FormFactory</code> when the name of the <code>FormFactory</code> is 
     * already known.
     * 
     * @param name the name of the factory.
     * @return the <code>FormFactory</code> that was requested by the given name.
     */
    protected FormFactory getFormFactory(String name) {
        return formFactories.get(name);
    }

    public Module getModule() {
        return module;
    }

    public String getPath(HttpServletRequest request) {
        // Subtract the path length off the requested path
        return request.getServletPath().substring(getModule().getPath().length());
    }

    private Map<String, Form> getRequestForms(HttpServletRequest request) {
        Map<String, Form> requestForms = (Map<String, Form>) request.getAttribute(ATTR_PREFIX + getModule().getName()
                + ATTR_FORMS);
        if (requestForms == null) {
            requestForms = new HashMap<String, Form>();
            request.setAttribute(ATTR_PREFIX + getModule().getName() + ATTR_FORMS, requestForms);
        }
        return requestForms;
    }

    private Map<String, Form> getSessionForms(HttpServletRequest request) {
        // getSession() creates a session if none exists yet.
        Map<String, Form> sessionForms = (Map<String, Form>) request.getSession().getAttribute(
                ATTR_PREFIX + getModule().getName() + ATTR_FORMS);
        if (sessionForms == null) {
            sessionForms = new HashMap<String, Form>();
            request.getSession().setAttribute(ATTR_PREFIX + getModule().getName() + ATTR_FORMS, sessionForms);
        }
        return sessionForms;
    }

    private ViewMapping getViewMapping(String path) {
        if (path != null && viewMappings.containsKey(path)) {
            return viewMappings.get(path);
        }
        return null;
    }

    /**
     * This method executes an <code>Action</code> if one was found at the given path,
     * then delegates to a <code>View</code>.
     * 
     * @param request the request to delegate.
     * @param response the response to write to.
     * @throws IOException if sending the error response fails.
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = getPath(request);

        // Get the ActionMapping if configured
        ActionMapping actionMapping = getActionMapping(path);
        if (actionMapping != null) {
            // The path returned by the action is looked up among view mappings only, so one action
            // cannot forward to another action.
            path = actionMapping.delegateRequest(request, response);
        }

        ViewMapping viewMapping = getViewMapping(path);

        // If no mapping exists for this path, send a response error
        if (viewMapping == null) {
            // This also covers an action forward that is null or does not name a view path.
            response.sendError(404, "There is no mapping for path: " + path);
            return;
        }

        viewMapping.delegateRequest(request, response);
    }

    /**
     * Removes a previously created <code>Form</code> from the system.  This is useful
     * during an "add" or "create" operation when data should be initialized to default
     * values instead of carried over from the previous <code>Form</code>.
     */
    public void removeForm(HttpServletRequest request, String name) {
        getRequestForms(request).remove(name);
        // The name must have a registered FormFactory, or this call fails.
        if (getFormFactory(name).isSessionScope()) {
            getSessionForms(request).remove(name);
        }
    }

    private void setActionMappings(Map<String, ActionMapping> mappings) {
        actionMappings = mappings;
    }

    /**
     * Sets the result enumeration of this <code>Action</code> into the
     * request for further processing if necessary.
     * 
     * @param result the result to set.
     */
    protected void setActionResult(HttpServletRequest request, ActionResult result) {
        request.setAttribute(ATTR_PREFIX + getModule().getName() + ATTR_ACTION_RESULT, result);
    }

    public void setErrors(HttpServletRequest request, String name, FormErrors errors) {
        Map<String, FormErrors> errorMap = (Map<String, FormErrors>) request.getAttribute(ATTR_PREFIX
                + getModule().getName() + ATTR_FORM_ERRORS);
        if (errorMap == null) {
            errorMap = new HashMap<String, FormErrors>();
            request.setAttribute(ATTR_PREFIX + getModule().getName() + ATTR_FORM_ERRORS, errorMap);
        }
        // This replaces any errors stored earlier in this request for the same form name.
        errorMap.put(name, errors);
    }

    private void setFormFactories(Map<String, FormFactory> factories) {
        formFactories = factories;
    }

    protected void setModule(Module module) {
        this.module = module;
    }

    private void setViewMappings(Map<String, ViewMapping> mappings) {
        viewMappings = mappings;
    }

}
