package jalnotia.gui.html.fieldbased.editor;

import jalnotia.util.LabelResource;

/**
 * An option of a select, radio or check box group: a model value and its label, a label key
 * unless told that the label is plain text.
 */
public class DefaultSelectOption
{
    private Object value;
    private String label;
    private boolean labelKey;

    public DefaultSelectOption(Object value, String labelKey)
    {
        this(value, labelKey, true);
    }

    public DefaultSelectOption(Object value, String label, boolean isLabelKey)
    {
        this.value = value;
        this.label = label;
        this.labelKey = isLabelKey;
    }

    public Object getValue()
    {
        return value;
    }

    public String getLabel(LabelResource labels)
    {
        return labelKey ? labels.getLabel(label) : label;
    }
}
