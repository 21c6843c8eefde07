package jalnotia.tools.template;

/**
 * Gets a template to fill, e.g. from a view just before the view writes it.
 */
public interface TemplateVisitor
{
    public void visit(Template template);
}
