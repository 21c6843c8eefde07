package jalnotia.gui.html.fieldbased.formatter;

import java.io.File;

import jalnotia.gui.html.fieldbased.editor.EditorResources;

/**
 * An uploaded file (see SimpleFileEditor): the text is the path of the received file.
 */
public class SimpleFileFormatter implements Formatter
{
    public Object stringToValue(String string, EditorResources editorResources) throws FormatterException
    {
        return string == null || string.length() == 0 ? null : new File(string);
    }

    public String valueToString(Object value, EditorResources editorResources) throws FormatterException
    {
        return value == null ? "" : ((File) value).getPath();
    }
}
