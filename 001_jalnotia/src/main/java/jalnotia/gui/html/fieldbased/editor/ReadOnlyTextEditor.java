package jalnotia.gui.html.fieldbased.editor;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.tools.template.Template;

/**
 * Shows the text of the value, HTML-escaped, without an input; nothing is posted. A template is
 * filled with $value$.
 */
public class ReadOnlyTextEditor extends WebEditor
{
    private Template template;

    public ReadOnlyTextEditor()
    {
    }

    public ReadOnlyTextEditor(Template template)
    {
        this.template = template;
    }

    protected Object readPosted(Field field)
    {
        return null;
    }

    public String render(Field field)
    {
        String value = escape(getString(field));
        if (template == null)
        {
            return value;
        }
        Template t = template.copyStructure();
        t.setVariable("value", value);
        t.write();
        return t.toString();
    }
}
