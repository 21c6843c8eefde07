/*
 * Resolves three template variables from the wrapped template object: "template.id",
 * "template.name" and "template.comment", each HTML-escaped. Any other name, including other
 * "template." names, yields null.
 */
package jalnotia.workspace.order.view;

import jalnotia.util.Utils;
import jalnotia.workspace.order.domain.PrinettiTemplate;
import jalnotia.workspace.view.util.TemplateFiller;

public class PrinettiTemplateValueSource extends TemplateFiller
{
  
  private PrinettiTemplate template;
  private static final String TEMPLATE_PREFIX = "template.";

  public PrinettiTemplateValueSource(PrinettiTemplate template)
  {
    setTemplate(template);
  }

  
  private PrinettiTemplate getTemplate()
  {
    return this.template;
  }
  
  public String getValue(String variable) throws Exception
  {

    if(variable.startsWith(TEMPLATE_PREFIX))
    {
      if(variable.equals(TEMPLATE_PREFIX + "id"))
      {
        return Utils.htmlentities(Long.toString(getTemplate().getId()));
      }
      else if(variable.equals(TEMPLATE_PREFIX + "name"))
      {
        return Utils.htmlentities(getTemplate().getName());
      }
      else if(variable.equals(TEMPLATE_PREFIX + "comment"))
      {
        // The comment comes from the template's "comment" entry in getValues, not from a dedicated
        // field.
        return Utils.htmlentities(getTemplate().getValues("comment"));
      }
    }
    
    // Null is returned for every unrecognized variable.
    return null;
    
  }
  
  private void setTemplate(PrinettiTemplate template)
  {
    this.template = template;
  }

}
