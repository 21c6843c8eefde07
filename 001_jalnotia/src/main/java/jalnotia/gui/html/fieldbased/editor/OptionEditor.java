package jalnotia.gui.html.fieldbased.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.tools.template.Template;

/**
 * An editor choosing among options. Each option posts the text of its value (as formatted). With a
 * template, the template gets $name$ and its block "option" is written once per option with
 * $name$, $value$, $label$ and $selected$ (" selected") / $checked$ (" checked") or empty.
 */
abstract class OptionEditor extends WebEditor
{
    private List<DefaultSelectOption> options = new ArrayList<DefaultSelectOption>();
    private Template template;

    OptionEditor(Template template)
    {
        this.template = template;
    }

    public void addOption(DefaultSelectOption option)
    {
        options.add(option);
    }

    public void addOptions(Collection options)
    {
        for (Iterator i = options.iterator(); i.hasNext();)
        {
            addOption((DefaultSelectOption) i.next());
        }
    }

    List<DefaultSelectOption> getOptions()
    {
        return options;
    }

    /** The posted text of the option's value. */
    String optionText(DefaultSelectOption option, Field field)
    {
        try
        {
            return format(option.getValue(), field);
        }
        catch (FormatterException e)
        {
            return "";
        }
    }

    /** True if the option is chosen in the field's text. */
    abstract boolean isChosen(String optionText, Object text);

    /** Fills the template (there is one) for the field. */
    String renderTemplate(Field field)
    {
        Object text = getText(field);
        Template t = template.copyStructure();
        t.setVariable("name", field.getName());
        Template block = t.getBlock("option");
        for (DefaultSelectOption option : options)
        {
            String value = optionText(option, field);
            boolean chosen = isChosen(value, text);
            block.setVariable("name", field.getName());
            block.setVariable("value", escape(value));
            block.setVariable("label", option.getLabel(field.getResource()));
            block.setVariable("selected", chosen ? " selected" : "");
            block.setVariable("checked", chosen ? " checked" : "");
            block.write();
        }
        t.write();
        return t.toString();
    }

    boolean hasTemplate()
    {
        return template != null;
    }
}
