package jalnotia.gui.html.fieldbased;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;

/**
 * The fields of a form. The FieldInfos are given once; makeFields makes the fields of each request
 * (reading what the request posted), which are then checked, committed to the model, reverted and
 * written into a template.
 */
public class GUIContext
{
    private List<FieldInfo> fieldInfos = new ArrayList<FieldInfo>();

    public void addFieldInfo(FieldInfo fieldInfo)
    {
        fieldInfos.add(fieldInfo);
    }

    /**
     * Makes the fields of the request, by id in the order they were added. The bean is the model
     * of the fields, or a Map of models from which each field takes the one of its bean id.
     */
    public Map makeFields(Object bean, LabelResource labels, HttpServletRequest req)
    {
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        for (FieldInfo info : fieldInfos)
        {
            fields.put(info.getId(), info.createField(bean, labels, req, ""));
        }
        return fields;
    }

    /** True if the request posted a text that differs from the model for any field. */
    public boolean hasBeenEdited(Map fields)
    {
        for (Iterator i = fields.values().iterator(); i.hasNext();)
        {
            Field field = (Field) i.next();
            if (field.getInfo().getEditor().isEdited(field))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the edited fields to the model. If any text is refused, nothing is written, the
     * fields keep their texts with the messages and false is returned.
     */
    public boolean commitFields(Map fields)
    {
        boolean valid = true;
        for (Iterator i = fields.values().iterator(); i.hasNext();)
        {
            Field field = (Field) i.next();
            valid &= field.getInfo().getEditor().validate(field);
        }
        if (valid)
        {
            for (Iterator i = fields.values().iterator(); i.hasNext();)
            {
                Field field = (Field) i.next();
                field.getInfo().getEditor().commit(field);
            }
        }
        return valid;
    }

    /** Drops the posted texts, so the fields show the model again. */
    public void revertFields(Map fields)
    {
        for (Iterator i = fields.values().iterator(); i.hasNext();)
        {
            Field field = (Field) i.next();
            field.getInfo().getEditor().revert(field);
        }
    }

    /**
     * Sets the template variable of each field's id to its editor, and the variable "label." and
     * label key of a field with a label to its label.
     */
    public void writeEditors(Map fields, Template template)
    {
        for (Iterator i = fields.values().iterator(); i.hasNext();)
        {
            Field field = (Field) i.next();
            template.setGlobalVariable(field.getInfo().getId(), field.getHtml());
            if (field.getInfo().getLabelKey() != null)
            {
                template.setGlobalVariable("label." + field.getInfo().getLabelKey(), field.getLabel());
            }
        }
    }
}
