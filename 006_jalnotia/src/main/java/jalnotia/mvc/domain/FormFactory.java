package jalnotia.mvc.domain;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * This factory is used to create <code>Form</code> Objects for
 * the current application.  The <code>FormFactory</code> object
 * is bound to a <code>Controller</code> and used throughout it's
 * life cycle to create <code>Form</code> objects per request.
 * 
 * 
 * 
 */
public class FormFactory implements Serializable {

    private static final Logger logger = Logger.getLogger(FormFactory.class);

    private Config config;

    private String editor;

    private String name;

    private boolean sessionScope;

    private Class<? extends Form> type;

    /**
     * Create a new <code>FormFactory</code> in request scope.
     */
    public FormFactory() {
        // The default is request scope: a Form lives for one request only.
        setSessionScope(false);
    }

    /**
     * Create a new <code>FormFactory</code> of the type specified.
     * 
     * @param type the Class of the <code>Form</code> this factory creates.
     */
    public FormFactory(Class<? extends Form> type) {
        // this() keeps the request-scope default before the type is set.
        this();
        setType(type);
    }

    public Form createForm() {
        Form form;
        try {
            // The type must be set and have an accessible no-argument constructor. Any failure,
            // including a null type, is rethrown as RuntimeException.
            form = getType().newInstance();
        } catch (Exception e) {
            String msg = "Failed to instantiate the Form Class: " + getType();
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        // Without a Config, init is not called, so getInitParameter on the created Form throws
        // NullPointerException.
        if (getConfig() != null) {
            form.init(getConfig());
        }
        return form;
    }

    /**
     * Retrieve the <code>Config</code> intended for this <code>FormFactory</code>.
     * 
     * @return the Config set on this object.
     */
    public Config getConfig() {
        return config;
    }

    /**
     * The editor is the path ActionMapping returns when validation of this form fails.
     */
    public String getEditor() {
        return editor;
    }

    /**
     * The name is this factory's key in Controller and must be unique there.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type of Form produced by this factory.
     */
    public Class<? extends Form> getType() {
        return type;
    }

    /**
     * @return <code>true</code> when a new Form is created per
     * session instead of per request.
     */
    public boolean isSessionScope() {
        return sessionScope;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets this <code>FormFactory</code> to create <code>Form</code>
     * Objects in the scope specified.
     * <p>
     * Form session scope is used by the <code>Controller</code> when
     * multiple page requests enter information over successive requests.
     * Once a <code>Form</code> is created of session scope, it's
     * state will be preserved in-between requests.
     * <p>
     * Form request scope is used by the <code>Controller</code> for
     * general form processing.  A <code>Form</code> created of request
     * scope will exist for one request and then be discarded.
     * 
     * @param sessionScope <code>true</code> if a new <code>Form</code>
     * Object should be created per session, false if new Objects should
     * be created per request.
     */
    public void setSessionScope(boolean sessionScope) {
        this.sessionScope = sessionScope;
    }

    /**
     * Sets the type of <code>Form</code> objects created by this <code>FormFactory</code>.
     * 
     * @param type the type of <code>Form</code> to create.
     */
    public void setType(Class<? extends Form> type) {
        this.type = type;
    }

}
