package jalnotia.gui.html.fieldbased.formatter;

import jalnotia.gui.html.fieldbased.editor.EditorResources;

/**
 * Boolean values as the text "true" or "false"; null shows as "false".
 */
public class BooleanFormatter implements Formatter
{
    public Object stringToValue(String string, EditorResources editorResources) throws FormatterException
    {
        return Boolean.valueOf("true".equals(string));
    }

    public String valueToString(Object value, EditorResources editorResources) throws FormatterException
    {
        return Boolean.TRUE.equals(value) ? "true" : "false";
    }
}
