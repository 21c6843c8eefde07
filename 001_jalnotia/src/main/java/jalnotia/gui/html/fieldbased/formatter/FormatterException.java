package jalnotia.gui.html.fieldbased.formatter;

import jalnotia.util.LabelResource;

/**
 * Bad text in an editor. The message is the label of the given key.
 */
public class FormatterException extends Exception
{
    public FormatterException(LabelResource labels, String labelKey)
    {
        super(labels.getLabel(labelKey));
    }

    public FormatterException(LabelResource labels, String labelKey, Throwable cause)
    {
        super(labels.getLabel(labelKey), cause);
    }
}
