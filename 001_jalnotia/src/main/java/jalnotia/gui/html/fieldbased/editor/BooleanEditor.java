package jalnotia.gui.html.fieldbased.editor;

import org.apache.ecs.html.Input;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.gui.html.fieldbased.formatter.BooleanFormatter;

/**
 * A check box for a Boolean value, the text being "true" or "false" (BooleanFormatter unless
 * another formatter is set). A hidden input of the same name posts "false" before the box, so an
 * unchecked box still counts as posted.
 */
public class BooleanEditor extends WebEditor
{
    public BooleanEditor()
    {
        setFormatter(new BooleanFormatter());
    }

    protected Object readPosted(Field field)
    {
        String[] values = field.getRequest().getParameterValues(field.getName());
        if (values == null)
        {
            return null;
        }
        for (int i = 0; i < values.length; i++)
        {
            if ("true".equals(values[i]))
            {
                return "true";
            }
        }
        return "false";
    }

    public String render(Field field)
    {
        Input box = new Input(Input.CHECKBOX, field.getName(), "true");
        box.setChecked("true".equals(getString(field)));
        return new Input(Input.HIDDEN, field.getName(), "false").toString() + box;
    }
}
