package jalnotia.workspace.question.domain.input;

import org.apache.log4j.Logger;

import jalnotia.util.Utils;

/**
 * A rendered html input. This is for support existing html input
 * implementations.
 *
 */
public class RenderedInput extends Input {

    /**
     * The identifier.
     */
    public static final Long TYPE_ID = 666l;

    private static final Logger logger = Logger.getLogger(RenderedInput.class);

    private String inputString;

    /**
     * Sets the input and value string.
     *
     * @param inputString the html input string
     * @param value the value
     */
    public RenderedInput(String inputString, String value) {
        setInputString(inputString);
        setValue(value);
    }

    /**
     * This constructor leaves both the markup and the value null.
     */
    public RenderedInput() {
    }

    @Override
    public String format(String[] values) {
        // This input only echoes pre-rendered markup, so it cannot parse submitted values. Calling
        // format always logs an error and throws.
        String msg = "RenderedInput cannot implement format(String[])";
        logger.error(msg);
        throw new RuntimeException(msg);
    }

    private String getInputString() {
        return inputString;
    }

    @Override
    public String renderValue() {
        return Utils.htmlentities(getValue());
    }

    @Override
    public Long getTypeId() {
        return TYPE_ID;
    }

    @Override
    public String render() {
        // The stored markup is returned exactly as given, with no escaping and no templating.
        return getInputString();
    }

    public void setInputString(String inputString) {
        this.inputString = inputString;
    }
}
