package jalnotia.gui.html.fieldbased;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.editor.WebEditor;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.util.LabelResource;

/**
 * The definition of a field: its id (the request parameter and the template variable), the label
 * key of its title (may be null), how it reaches its value in the model and the editor that shows
 * it. A FieldInfo is shared by all requests; the per-request state is in Field.
 */
public class FieldInfo
{
    private String id;
    private String labelKey;
    private ModelModifier modifier;
    private WebEditor editor;
    private String beanId;

    public FieldInfo(String id, String labelKey, ModelModifier modifier, WebEditor editor)
    {
        this.id = id;
        this.labelKey = labelKey;
        this.modifier = modifier;
        this.editor = editor;
    }

    /**
     * Binds the field to the bean of this id when the fields are made from a Map of beans.
     */
    public FieldInfo setBeanId(String beanId)
    {
        this.beanId = beanId;
        return this;
    }

    public String getId()
    {
        return id;
    }

    public String getLabelKey()
    {
        return labelKey;
    }

    public ModelModifier getModifier()
    {
        return modifier;
    }

    public WebEditor getEditor()
    {
        return editor;
    }

    /**
     * Makes the field of one request. With a bean id the model is that entry of the Map of beans,
     * else the bean itself. The parameter name is the prefix and the id.
     */
    Field createField(Object bean, LabelResource labels, HttpServletRequest req, String prefix)
    {
        Object model = beanId == null ? bean : ((Map) bean).get(beanId);
        Field field = new Field(this, model, labels, req, prefix + id);
        editor.init(field);
        return field;
    }
}
