/*
 * Looks up a class's bean properties once, at construction, and keeps their descriptors by name;
 * reads and writes then call the matching getter or setter by reflection. An unknown name, a
 * property without the needed accessor or a failing call surfaces as an unchecked exception that
 * names the property and the class.
 */
package jalnotia.gui.html.fieldbased.model;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the bean properties of a class through its getters and setters, as found by
 * java.beans.Introspector.
 */
public class IntrospectionPropertySetter implements PropertySetter
{
    private Class type;
    /**
     * Keyed by property name and filled only in the constructor, so later lookups never introspect
     * again.
     */
    private Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();

    public IntrospectionPropertySetter(Class type) throws IntrospectionException
    {
        this.type = type;
        for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors())
        {
            properties.put(pd.getName(), pd);
        }
    }

    public Class getType()
    {
        return type;
    }

    public Class getType(String property)
    {
        return descriptor(property).getPropertyType();
    }

    /**
     * A null model skips even the property lookup, so an unknown name goes unnoticed in that case.
     */
    public Object getValue(Object model, String property)
    {
        // A field whose bean is absent (e.g. no next product on the card) shows no value.
        return model == null ? null : invoke(descriptor(property).getReadMethod(), model, new Object[0], property);
    }

    public void setValue(Object model, String property, Object value)
    {
        // Unlike reads, a null model is not caught here; Method.invoke on a null target throws for
        // an instance setter, and invoke wraps that in a RuntimeException.
        invoke(descriptor(property).getWriteMethod(), model, new Object[] { value }, property);
    }

    private PropertyDescriptor descriptor(String property)
    {
        PropertyDescriptor pd = properties.get(property);
        if (pd == null)
        {
            throw new IllegalArgumentException("No property " + property + " in " + type.getName());
        }
        return pd;
    }

    private Object invoke(Method method, Object model, Object[] args, String property)
    {
        if (method == null)
        {
            throw new IllegalArgumentException("Property " + property + " of " + type.getName()
                + (args.length == 0 ? " cannot be read" : " cannot be written"));
        }
        try
        {
            return method.invoke(model, args);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot access property " + property + " of " + type.getName(), e);
        }
    }
}
