package jalnotia.workspace.question.domain.input;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;

/**
 * An abstract input logic class.
 *
 */
public abstract class Input {

    /**
     * The html id prefix.
     */
    public static final String HTML_ID_PREFIX = "ws";

    private Long id;

    private String label;

    private String name;

    private String value;

    private String hiddenValue;
    
    /**
     * Formats the end-user given values according to this input.
     *
     * @param values the end-user given strings
     * @return the formatted value, null if the values did not match the input
     */
    public abstract String format(String[] values);

    /**
     * Gets the html id of the input.
     *
     * @return the html id
     */
    public String getHtmlId() {
        // For example, id 12 gives "ws12". A null id gives "wsnull", because Java string
        // concatenation prints null as "null".
        return HTML_ID_PREFIX + getId();
    }

    /**
     * Gets the id.
     *
     * @return question input id
     */
    private Long getId() {
        return id;
    }

    /**
     * Gets the label.
     *
     * @return label
     */
    protected String getLabel() {
        return label;
    }

    /**
     * Gets the input name.
     *
     * @return input name
     */
    protected String getName() {
        return name;
    }

    /**
     * Gets the identifier.
     *
     * @return identifier
     */
    public abstract Long getTypeId();

    /**
     * Gets the default or saved value.
     *
     * @return default or saved value
     */
    protected String getValue() {
        return value;
    }

    /**
     * Renders this input.
     *
     * @return rendered input
     */
    public abstract String render();

    /**
     * Renders this input as a hidden field.
     *
     * @return rendered hidden input
     */
    public String renderHidden() {
        // A hidden value set through setHiddenValue takes precedence over the default or saved
        // value.
        String value = getHiddenValue();
        if (value == null) {
          value = getValue();
        }
        // A missing value becomes an empty attribute rather than the text "null".
        if (value == null) {
            value = "";
        }
        // Both name and value are entity-escaped because they end up inside double-quoted
        // attributes.
        return "<input type=\"hidden\" name=\"" + Utils.htmlentities(getName()) + "\"" + "" +
                "value=\"" + Utils.htmlentities(value) + "\"" + ">";
    }

    /**
     * Renders this values.
     *
     * @return rendered value
     */
    public abstract String renderValue();

    /**
     * Renders a label.
     *
     * @return molded label
     */
    public String renderLabel() {
        // Unlike input templates, the label template is loaded and parsed on every call. It is
        // read as ISO-8859-1, the same charset InputTemplate uses.
        Template template = 
        	Template.load(Input.class.getResourceAsStream("Label.html"), "ISO-8859-1");
        // The id is the same getHtmlId() value the subclasses put into their rendered input.
        template.setVariable("id", getHtmlId().toString());
        template.setVariable("label", Utils.htmlentities(getLabel()));
        template.write();
        return template.toString();
    }

    /**
     * Sets the id.
     *
     * @param id question input id
     * @return this
     */
    public Input setId(Long id) {
        // Setters return this so that an input can be configured in one chained expression.
        this.id = id;
        return this;
    }

    /**
     * Sets the label.
     *
     * @param label label
     * @return this
     */
    public Input setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Sets the name.
     *
     * @param name name
     * @return this
     */
    public Input setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the value.
     *
     * @param value value
     * @return this
     */
    public Input setValue(String value) {
        this.value = value;
        return this;
    }

	/**
	 * Unlike the other setters, this one does not return this, so it cannot be chained.
	 */
	public void setHiddenValue(String hiddenValue) {
		this.hiddenValue = hiddenValue;
	}

	public String getHiddenValue() {
		return hiddenValue;
	}

}
