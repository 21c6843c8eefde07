package jalnotia.gui.html.fieldbased.editor;

import jalnotia.gui.html.fieldbased.Field;

/**
 * Writes the text of the value as it is (it may hold HTML, such as a label); nothing is posted.
 */
public class UneditingEditor extends WebEditor
{
    protected Object readPosted(Field field)
    {
        return null;
    }

    public String render(Field field)
    {
        return getString(field);
    }
}
