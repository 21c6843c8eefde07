package jalnotia.gui.html.fieldbased.formatter;

import jalnotia.gui.html.fieldbased.editor.EditorResources;

/**
 * Long values. With setNullEqualsEmpty(true) empty text is null and null shows as empty text;
 * otherwise empty text is refused like any text that is no integer ("not_valid_integer").
 */
public class LongFormatter implements Formatter
{
    private boolean nullEqualsEmpty;

    public void setNullEqualsEmpty(boolean nullEqualsEmpty)
    {
        this.nullEqualsEmpty = nullEqualsEmpty;
    }

    public String getErrorLabel()
    {
        return "not_valid_integer";
    }

    public Object stringToValue(String string, EditorResources editorResources) throws FormatterException
    {
        if (nullEqualsEmpty && (string == null || string.trim().length() == 0))
        {
            return null;
        }
        try
        {
            return Long.valueOf(string.trim());
        }
        catch (RuntimeException e)
        {
            throw new FormatterException(editorResources.getResource(), getErrorLabel(), e);
        }
    }

    public String valueToString(Object value, EditorResources editorResources) throws FormatterException
    {
        return value == null ? "" : value.toString();
    }
}
