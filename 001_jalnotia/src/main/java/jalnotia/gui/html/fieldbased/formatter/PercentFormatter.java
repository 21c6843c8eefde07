package jalnotia.gui.html.fieldbased.formatter;

import java.util.Locale;

import jalnotia.gui.html.fieldbased.editor.EditorResources;

/**
 * Percentages kept as numbers (40 is 40 %), shown with two decimals. A trailing "%" is allowed in
 * the text.
 */
public class PercentFormatter extends DoubleFormatter
{
    public Object stringToValue(String string, EditorResources editorResources) throws FormatterException
    {
        return super.stringToValue(string == null ? null : string.replace('%', ' '), editorResources);
    }

    public String valueToString(Object value, EditorResources editorResources) throws FormatterException
    {
        return value == null ? "" : String.format(Locale.US, "%.2f", ((Number) value).doubleValue());
    }
}
