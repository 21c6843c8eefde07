/*
 * Collects validation messages for a Form, both form-wide and keyed by property name. Property
 * lists are created when first read, so Form.validate implementations and Controller.setErrors can
 * add to them directly. ActionMapping treats a result of isEmpty as passing validation.
 */
package jalnotia.mvc.domain;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The <code>FormErrors</code> contains information regarding what is wrong with
 * a <code>Form</code>.
 * 
 * 
 */
public class FormErrors {

    private List<Message> errors;

    private Map<String, List<Message>> propertyErrors;

    public FormErrors() {
        setErrors(new LinkedList<Message>());
        setPropertyErrors(new HashMap<String, List<Message>>());
    }

    public void addAll(String property, List<Message> messages) {
        getErrors(property).addAll(messages);
    }

    /**
     * Form-wide messages are appended to this list, and each property's messages are appended
     * under the same property name, creating lists where needed.
     */
    public void addAll(FormErrors formErrors) {
        errors.addAll(formErrors.getErrors());
        for (String property : formErrors.getPropertyErrors().keySet()) {
            addAll(property, formErrors.getErrors(property));
        }
    }

    /**
     * Returns errors associated to the <code>Form</code> as a whole.
     * 
     * @return a list of Objects describing errors.
     */
    public List<Message> getErrors() {
        return errors;
    }

    /**
     * Reading a property stores an empty list for it, so the map can hold keys with no messages.
     */
    public List<Message> getErrors(String property) {
        List<Message> errors = propertyErrors.get(property);
        if (errors == null) {
            errors = new LinkedList<Message>();
            propertyErrors.put(property, errors);
        }
        return errors;
    }

    private Map<String, List<Message>> getPropertyErrors() {
        return propertyErrors;
    }

    /**
     * Checks each list's contents rather than the map size; for example, after getErrors("name")
     * on new errors the map has one empty list and this still returns true.
     */
    public boolean isEmpty() {
        if (!getErrors().isEmpty()) {
            return false;
        }
        for (List<Message> messages : getPropertyErrors().values()) {
            if (!messages.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void reject(Message error) {
        errors.add(error);
    }

    /**
     * The first rejection of a property creates its list through getErrors(property).
     */
    public void rejectValue(String property, Message error) {
        List<Message> errors = getErrors(property);
        errors.add(error);
    }

    private void setErrors(List<Message> errors) {
        this.errors = errors;
    }

    private void setPropertyErrors(Map<String, List<Message>> errors) {
        propertyErrors = errors;
    }

}
