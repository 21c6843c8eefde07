package jalnotia.mvc.domain;

import javax.servlet.http.HttpServletRequest;

/**
 * This abstract class is used to implement Form functionality and customize
 * the populate, validate and reset implementations.
 * 
 * 
 */
public abstract class Form extends Configurable {

    private Controller controller;

    /**
     * This stays null until Controller.getForm creates this form. It is set before reset, so reset
     * can already use it.
     */
    public Controller getController() {
        return controller;
    }

    /**
     * This method is called by the <code>ActionMapping</code> to populate this
     * <code>Form</code> with values found in the <code>HttpServletRequest</code>.
     * 
     * @param request the current request containing data to populate.
     */
    public abstract void populate(HttpServletRequest request);

    /**
     * This method is called by the <code>Controller</code> to reset the
     * values of this <code>Form</code> during creation.
     * 
     * @param request the current request.
     */
    public abstract void reset(HttpServletRequest request);

    /**
     * Protected so that the Controller in this package sets it when the form is created.
     */
    protected void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * This method is called to verify the integrity of values contained in the
     * <code>Form</code>.
     * If the values are not as expected then the returned <code>FormErrors</code>
     * describe what is wrong and the <code>Form</code> is not processed.  If all
     * is OK then the returned <code>FormErrors</code> are empty.
     * 
     * @return an enumeration of what is wrong with the fields in the <code>Form</code>.
     */
    public abstract FormErrors validate();

}
