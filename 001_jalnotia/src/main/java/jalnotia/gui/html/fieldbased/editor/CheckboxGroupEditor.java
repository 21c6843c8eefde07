package jalnotia.gui.html.fieldbased.editor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.tools.template.Template;

/**
 * A check box per option for a Collection value. The text is the set of the checked options'
 * texts; the value committed is a List of their values (parsed by the formatter). A hidden empty
 * input of the same name makes an all-unchecked group count as posted. Without a template the
 * boxes are laid out in a table of the given number of columns (one by default).
 */
public class CheckboxGroupEditor extends OptionEditor
{
    private int columns = 1;

    public CheckboxGroupEditor()
    {
        super(null);
    }

    public CheckboxGroupEditor(Template template)
    {
        super(template);
    }

    public void setColumns(int columns)
    {
        this.columns = columns;
    }

    protected Object readPosted(Field field)
    {
        String[] values = field.getRequest().getParameterValues(field.getName());
        if (values == null)
        {
            return null;
        }
        Set<String> texts = new HashSet<String>();
        for (int i = 0; i < values.length; i++)
        {
            if (values[i].length() > 0)
            {
                texts.add(values[i]);
            }
        }
        return texts;
    }

    protected Object toText(Object value, Field field) throws FormatterException
    {
        Set<String> texts = new HashSet<String>();
        if (value != null)
        {
            for (Iterator i = ((Collection) value).iterator(); i.hasNext();)
            {
                texts.add(format(i.next(), field));
            }
        }
        return texts;
    }

    protected Object toValue(Object text, Field field) throws FormatterException
    {
        List<Object> values = new LinkedList<Object>();
        for (Iterator i = ((Collection) text).iterator(); i.hasNext();)
        {
            values.add(parse((String) i.next(), field));
        }
        return values;
    }

    boolean isChosen(String optionText, Object text)
    {
        return text != null && ((Collection) text).contains(optionText);
    }

    public String render(Field field)
    {
        String marker = new Input(Input.HIDDEN, field.getName(), "").toString();
        if (hasTemplate())
        {
            return marker + renderTemplate(field);
        }
        Object text = getText(field);
        Table table = new Table();
        TR row = null;
        int n = 0;
        for (DefaultSelectOption option : getOptions())
        {
            if (n++ % columns == 0)
            {
                row = new TR();
                table.addElement(row);
            }
            String value = optionText(option, field);
            Input box = new Input(Input.CHECKBOX, field.getName(), escape(value));
            box.setChecked(isChosen(value, text));
            row.addElement(new TD().addElement(box).addElement(option.getLabel(field.getResource())));
        }
        return marker + table;
    }
}
