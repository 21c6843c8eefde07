/*
 * Adapts a PropertySetter to the ModelModifier interface by binding a property name to it; reads
 * and writes pass straight through, so exceptions from the setter reach the caller unchanged.
 */
package jalnotia.gui.html.fieldbased.model;

/**
 * Edits one property of the model through a PropertySetter.
 */
public class PropertyBasedModelModifier implements ModelModifier
{
    private String property;
    private PropertySetter setter;

    public PropertyBasedModelModifier(String property, PropertySetter setter)
    {
        this.property = property;
        this.setter = setter;
    }

    public Object getModelValue(Object model) throws Exception
    {
        return setter.getValue(model, property);
    }

    public void setModelValue(Object model, Object value) throws Exception
    {
        setter.setValue(model, property, value);
    }
}
