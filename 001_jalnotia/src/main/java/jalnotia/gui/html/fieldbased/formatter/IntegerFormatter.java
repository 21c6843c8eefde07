/*
 * Parses trimmed text into an Integer and checks optional lower limits, each tied to the label key
 * of its own error message; formatting is plain toString, with null shown as empty text. The steps
 * run in order: parse, then the 0-or-more check, then the 1-or-more check.
 */
package jalnotia.gui.html.fieldbased.formatter;

import jalnotia.gui.html.fieldbased.editor.EditorResources;

/**
 * Integer values. Text that is no integer is refused with "not_valid_integer"; limits set with
 * acceptOnlyPositive (0 or more) and acceptOnlyStrictlyPositive (1 or more) are refused with the
 * key given there.
 */
public class IntegerFormatter implements Formatter
{
    private String positiveLabel;
    private String strictlyPositiveLabel;

    public String getErrorLabel()
    {
        return "not_valid_integer";
    }

    public IntegerFormatter acceptOnlyPositive(String errorLabel)
    {
        positiveLabel = errorLabel;
        return this;
    }

    public IntegerFormatter acceptOnlyStrictlyPositive(String errorLabel)
    {
        strictlyPositiveLabel = errorLabel;
        return this;
    }

    public Object stringToValue(String string, EditorResources editorResources) throws FormatterException
    {
        int value;
        try
        {
            // Null text, or text out of int range such as "3000000000", throws here and becomes
            // not_valid_integer.
            value = Integer.parseInt(string.trim());
        }
        catch (RuntimeException e)
        {
            throw new FormatterException(editorResources.getResource(), getErrorLabel(), e);
        }
        if (positiveLabel != null && value < 0)
        {
            throw new FormatterException(editorResources.getResource(), positiveLabel);
        }
        // With both limits set, -1 fails the first check and 0 fails only the second, so each
        // value gets the more specific label.
        if (strictlyPositiveLabel != null && value <= 0)
        {
            throw new FormatterException(editorResources.getResource(), strictlyPositiveLabel);
        }
        return Integer.valueOf(value);
    }

    public String valueToString(Object value, EditorResources editorResources) throws FormatterException
    {
        return value == null ? "" : value.toString();
    }
}
