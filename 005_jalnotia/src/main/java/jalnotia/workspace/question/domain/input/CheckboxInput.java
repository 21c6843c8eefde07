/*
 * Models a yes/no checkbox. format maps submitted values to "yes", "no" or null, and keeps "no"
 * only if negative answers were accepted at construction. The stored value then decides whether
 * render writes the checked block and whether renderValue shows yes or no.
 */
package jalnotia.workspace.question.domain.input;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;

/**
 * A checkbox html input.
 *
 */
public class CheckboxInput extends Input {

    /**
     * The identifier.
     */
    public static final Long TYPE_ID = 2L;

    /**
     * Yes value.
     */
    public static final String YES = "yes";

    /**
     * No value.
     */
    public static final String NO = "no";

    /**
     * Shared by all checkboxes; render gets its template through getTemplate on each call.
     */
    private static final InputTemplate inputTemplate = new InputTemplate(CheckboxInput.class);

    private boolean negativeAnswerAccepted;

    /**
     * Creates a checkbox input.
     *
     * @param negativeAnswerAccepted is a negative answer accepted
     */
    public CheckboxInput(boolean negativeAnswerAccepted) {
        setNegativeAnswerAccepted(negativeAnswerAccepted);
    }

    public String format(String[] values) {
        // Only the first value counts: {"yes"} gives "yes", {"no"} gives "no" or null depending on
        // the flag, and null, an empty array or any other text gives null.
        if ((values != null) && (values.length > 0) && (YES.equals(values[0]))) {
            return YES;
        } else if (((values != null) && (values.length > 0) && (NO.equals(values[0])))
                && (isNegativeAnswerAccepted())) {
            return NO;
        } else {
            return null;
        }

    }

    /**
     * Gets the identifier.
     *
     * @return identifier
     */
    public Long getTypeId() {
        return TYPE_ID;
    }

    private boolean isNegativeAnswerAccepted() {
        return negativeAnswerAccepted;
    }

    public String render() {
        Template template = inputTemplate.getTemplate();
        template.setVariable("id", getHtmlId());
        template.setVariable("name", Utils.htmlentities(getName()));
        // Any stored value other than "yes", including null, leaves the box unchecked.
        if (YES.equals(getValue())) {
            template.getBlock("checked").write();
        }
        template.write();
        return template.toString();
    }

    public String renderValue() {
        return (YES.equals(getValue())) ? "yes" : "no";
    }

    private void setNegativeAnswerAccepted(
            boolean negativeAnswerAccepted) {
        this.negativeAnswerAccepted = negativeAnswerAccepted;
    }

}
