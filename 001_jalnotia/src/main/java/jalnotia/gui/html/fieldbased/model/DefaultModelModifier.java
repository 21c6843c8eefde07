package jalnotia.gui.html.fieldbased.model;

/**
 * A modifier whose value is the model object itself; writes change nothing. Subclasses override
 * both methods to reach the value they edit.
 */
public class DefaultModelModifier implements ModelModifier
{
    public Object getModelValue(Object model) throws Exception
    {
        return model;
    }

    public void setModelValue(Object model, Object value) throws Exception
    {
    }
}
