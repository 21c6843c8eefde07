package jalnotia.gui.html.fieldbased.formatter;

import jalnotia.gui.html.fieldbased.editor.EditorResources;

/**
 * The name of a file uploaded into a directory of the shop's file area (see FileEditor). Empty
 * text is null, the file being removed.
 */
public class FileFormatter implements Formatter
{
    private String directory;

    public FileFormatter(String directory)
    {
        this.directory = directory;
    }

    public String getDirectory()
    {
        return directory;
    }

    public Object stringToValue(String string, EditorResources editorResources) throws FormatterException
    {
        return string == null || string.length() == 0 ? null : string;
    }

    public String valueToString(Object value, EditorResources editorResources) throws FormatterException
    {
        return value == null ? "" : value.toString();
    }
}
