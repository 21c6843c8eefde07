/*
 * Describes one form input: whether it is required, its current text value, its kind, and for
 * selects a map of options.
 */
package jalnotia.workspace.order.domain.prinetti;

import java.util.Map;

public class PropertyInput {
   
    public static enum Type {
        TEXT, CHECK, SELECT
    }
    /**
     * Required flag and type have private setters and are fixed after construction; value and
     * options stay changeable.
     */
    private boolean required;
    private String value;
    private Type type;
    private Map<String, String> options;

    public PropertyInput(boolean required, String value, Type type) {
        setRequired(required);
        setValue(value);
        setType(type);
    }

    /**
     * For a TEXT or CHECK type the passed map is dropped and options stays null, as with the
     * three-argument constructor.
     */
    public PropertyInput(boolean required, String value, Type type, Map<String, String> options) {
        setRequired(required);
        setValue(value);
        setType(type);
        // options only apply to select inputs
        if (type == Type.SELECT) {
            setOptions(options);
        }
    }

    public Map<String, String> getOptions() {
        return options;
    }

    /**
     * Public, so options can still be attached to an input of any type after construction.
     */
    public void setOptions(Map<String, String> map) {
        this.options = map;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    private void setRequired(boolean required) {
        this.required = required;
    }

    public Type getType() {
        return type;
    }

    private void setType(Type type) {
        this.type = type;
    }
}
