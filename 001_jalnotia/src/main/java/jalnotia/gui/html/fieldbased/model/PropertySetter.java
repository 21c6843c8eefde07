package jalnotia.gui.html.fieldbased.model;

/**
 * Reads and writes named properties of model objects of one class.
 */
public interface PropertySetter
{
    /** The type of the property. */
    public Class getType(String property);

    /** The class of the model objects. */
    public Class getType();

    public Object getValue(Object model, String property);

    public void setValue(Object model, String property, Object value);
}
