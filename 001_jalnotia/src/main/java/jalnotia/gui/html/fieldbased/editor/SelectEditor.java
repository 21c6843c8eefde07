/*
 * Renders a drop-down of the options, or hands rendering to the inherited renderTemplate when a
 * template is set. Without a template, each option's value is its escaped text and its content is
 * its label.
 */
package jalnotia.gui.html.fieldbased.editor;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.tools.template.Template;

/**
 * A drop-down list of options (see OptionEditor for the template, such as
 * defaulttemplates/selecteditor_simple.html).
 */
public class SelectEditor extends OptionEditor
{
    public SelectEditor()
    {
        super(null);
    }

    public SelectEditor(Template template)
    {
        super(template);
    }

    boolean isChosen(String optionText, Object text)
    {
        return optionText.equals(text);
    }

    public String render(Field field)
    {
        if (hasTemplate())
        {
            return renderTemplate(field);
        }
        String text = getString(field);
        Select select = new Select(field.getName());
        for (DefaultSelectOption option : getOptions())
        {
            String value = optionText(option, field);
            // The current text is either the posted text or the formatted model value, so a form
            // shown again after a post keeps the user's choice selected.
            select.addElement(new Option(escape(value)).addElement(option.getLabel(field.getResource()))
                .setSelected(value.equals(text)));
        }
        return select.toString();
    }
}
