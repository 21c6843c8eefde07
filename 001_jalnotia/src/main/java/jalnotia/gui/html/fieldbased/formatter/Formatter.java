package jalnotia.gui.html.fieldbased.formatter;

import jalnotia.gui.html.fieldbased.editor.EditorResources;

/**
 * Turns the text of an editor into the value of the model and back. Bad text is reported with a
 * FormatterException that carries the label key of its message.
 */
public interface Formatter
{
    public Object stringToValue(String string, EditorResources editorResources) throws FormatterException;

    public String valueToString(Object value, EditorResources editorResources) throws FormatterException;

    /** The label key of the message for bad text, or null if the formatter has none. */
    default String getErrorLabel()
    {
        return null;
    }
}
