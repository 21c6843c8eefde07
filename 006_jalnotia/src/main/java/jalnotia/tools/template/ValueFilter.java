package jalnotia.tools.template;

/**
 * Changes every value a template is given while the filter is set (see Template.setValueFilter).
 */
public interface ValueFilter
{
    /**
     * Returns the value to store; null stays null.
     */
    public String filter(String value);
}
