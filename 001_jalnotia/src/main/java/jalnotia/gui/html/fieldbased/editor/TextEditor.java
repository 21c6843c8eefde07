/*
 * Renders a one-line text input for the field, or fills a copy of the given template with the
 * name, the escaped value and the size. size and maxLength stay 0 unless set, and 0 means the
 * attribute is left out.
 */
package jalnotia.gui.html.fieldbased.editor;

import org.apache.ecs.html.Input;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.tools.template.Template;

/**
 * A one-line text input. With a template, the template is filled instead: $name$ (the parameter),
 * $value$ (the text, HTML-escaped) and $size$.
 */
public class TextEditor extends WebEditor
{
    private Template template;
    private int size;
    private int maxLength;

    public TextEditor()
    {
    }

    public TextEditor(Template template)
    {
        this.template = template;
    }

    public TextEditor setSize(int size)
    {
        this.size = size;
        return this;
    }

    public TextEditor setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
        return this;
    }

    public String render(Field field)
    {
        String value = escape(getString(field));
        if (template != null)
        {
            // The copy is filled because the editor, and with it the template, is shared by all
            // requests.
            Template t = template.copyStructure();
            t.setVariable("name", field.getName());
            t.setVariable("value", value);
            // A template gets an empty size when none is set, and maxLength is never passed to
            // templates.
            t.setVariable("size", size > 0 ? String.valueOf(size) : "");
            t.write();
            return t.toString();
        }
        Input input = new Input(Input.TEXT, field.getName(), value);
        if (size > 0)
        {
            input.setSize(size);
        }
        if (maxLength > 0)
        {
            input.setMaxlength(maxLength);
        }
        return input.toString();
    }
}
