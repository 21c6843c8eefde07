/*
 * Renders one radio input per option, all sharing the field's name so a form posts only the
 * checked one; each input has the option's text as its value and is followed by the option's label
 * and a line break.
 */
package jalnotia.gui.html.fieldbased.editor;

import org.apache.ecs.html.Input;

import jalnotia.gui.html.fieldbased.Field;

/**
 * A radio button per option, one per line.
 */
public class RadioGroupEditor extends OptionEditor
{
    public RadioGroupEditor()
    {
        super(null);
    }

    boolean isChosen(String optionText, Object text)
    {
        return optionText.equals(text);
    }

    public String render(Field field)
    {
        String text = getString(field);
        StringBuilder html = new StringBuilder();
        for (DefaultSelectOption option : getOptions())
        {
            String value = optionText(option, field);
            Input radio = new Input(Input.RADIO, field.getName(), escape(value));
            // The check compares unescaped texts; escaping applies only to the value written into
            // the attribute.
            radio.setChecked(value.equals(text));
            html.append(radio).append(option.getLabel(field.getResource())).append("<br/>");
        }
        return html.toString();
    }
}
