/*
 * Models a single-choice drop-down whose option keys are submitted and stored, while the map
 * values are the text shown. format accepts one submitted key, render marks the stored key as
 * selected among all options, and renderValue turns the stored key back into its display text.
 * Options must be set before format, render or renderValue is called.
 */
package jalnotia.workspace.question.domain.input;

import java.util.Map;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;

/**
 * An combo html input.
 *
 */
public class SelectInput extends Input {

    /**
     * The identifier.
     */
    public static final Long TYPE_ID = 3L;

    private static final InputTemplate inputTemplate = new InputTemplate(
            SelectInput.class);

    private Map<String, String> options;

    public String format(String[] values) {
        // Only the first value is read; null, an empty string or a key not in the options gives
        // null, e.g. {"2"} with keys 1 and 2 gives "2".
        String value = ((values == null) || (values.length == 0)) ? null : values[0];
        if ((value == null) || (value.equals("")) || (!getOptions().keySet().contains(value))) {
            return null;
        } else {
            return value;
        }
    }

    private Map<String, String> getOptions() {
        return options;
    }

    /**
     * Gets the identifier.
     *
     * @return identifier
     */
    public Long getTypeId() {
        return TYPE_ID;
    }

    public String render() {
        Template template = inputTemplate.getTemplate();
        template.setVariable("id", getHtmlId());
        template.setVariable("name", Utils.htmlentities(getName()));

        for (String option : getOptions().keySet()) {
            Template optionBlock =  template.getBlock("options");
            optionBlock.setVariable("option_id", Utils.htmlentities(option));
            String thisOption = getOptions().get(option);
            optionBlock.setVariable("option_name", Utils.htmlentities(thisOption));
            // The stored key is compared with each option key, so at most one option gets the
            // selected block.
            if(getValue() != null && getValue().equals(option)) {
                optionBlock.getBlock("selected").write();
            }
            optionBlock.write();
        }
        template.write();
        return template.toString();
    }

    @Override
    public String renderValue() {
        return Utils.htmlentities(getOptions().get(getValue()));
    }

    /**
     * Sets the options.
     *
     * @param options options
     * @return this
     */
    public SelectInput setOptions(Map<String, String> options) {
        this.options = options;
        return this;
    }
    
}
