/*
 * Models a one-line text field. format reduces submitted values to one trimmed string or null,
 * render fills the shared template with id, name, size and any stored value, and renderValue
 * escapes the stored value for display.
 */
package jalnotia.workspace.question.domain.input;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;

/**
 * A one line html input.
 *
 */
public class TextInput extends Input {

    private static final Logger logger = Logger.getLogger(TextInput.class);

    private static final InputTemplate inputTemplate = new InputTemplate(TextInput.class);

    /**
     * The identifier.
     */
    public static final Long TYPE_ID = 1L;

    /**
     * Stays 0 until setSize is called, and render then writes "0"; setSize itself only accepts 1
     * or more.
     */
    private int size;

    public String format(String[] values) {
        // Only the first value is used; "  abc " becomes "abc", while a whitespace-only string, an
        // empty array or null gives null.
        String value = ((values == null) || (values.length == 0)) ? null : values[0];
        if (value == null) {
            return null;
        }

        value = value.trim();

        if (value.equals("")) {
            return null;
        }

        return value;
    }

    /**
     * Gets the size.
     *
     * @return size
     */
    public int getSize() {
        return size;
    }

    /**
     * Gets the identifier.
     *
     * @return identifier
     */
    public Long getTypeId() {
        return TYPE_ID;
    }

    @Override
    public String renderValue() {
        return Utils.htmlentities(getValue());
    }

    public String render() {
        Template template = inputTemplate.getTemplate();
        template.setVariable("id", getHtmlId());
        template.setVariable("name", Utils.htmlentities(getName()));
        template.setVariable("size", Integer.toString(getSize()));
        // With no stored value the value variable is left unset.
        if(getValue() != null) {
            template.setVariable("value", Utils.htmlentities(getValue()));
        }
        template.write();
        return template.toString();
    }

    /**
     * Sets the size.
     *
     * @param size size
     * @return this
     */
    public TextInput setSize(int size) {
        // Zero and negatives are logged and rejected before the field changes, so an earlier size
        // survives a failed call.
        if (size < 1) {
            String msg = "The size must be positive: " + size;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        this.size = size;
        return this;
    }
}
