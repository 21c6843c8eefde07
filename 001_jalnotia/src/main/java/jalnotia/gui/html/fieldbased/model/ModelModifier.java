package jalnotia.gui.html.fieldbased.model;

/**
 * Reads and writes the value a field edits in its model object.
 */
public interface ModelModifier
{
    public Object getModelValue(Object model) throws Exception;

    public void setModelValue(Object model, Object value) throws Exception;
}
