package jalnotia.tools.template;

/**
 * Gives the values of template variables by name (see Template.setVariablesFromSource).
 */
public interface ValueSource
{
    /**
     * Returns the value of the variable, or null if this source does not know it (the variable
     * then keeps its value).
     */
    public String getValue(String variable) throws Exception;
}
