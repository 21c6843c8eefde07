package jalnotia.tools.template;

/**
 * Something that fills its values into a template given as text.
 */
public interface TemplateFiller
{
    /**
     * Fills the template text and returns the written result.
     */
    public String fillTemplate(String template);
}
