/*
 * Renders the connection settings form. Every setting except the checksum gets a "conn_options"
 * block with its label, a required marker, a checkbox or text field, and any validation errors for
 * that key. Then head, body and the whole template are written. Labels are looked up as "label."
 * plus the setting key, and errors come from the controller's "prinettiConnSettingsForm" errors.
 */
package jalnotia.workspace.order.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.order.controller.PrinettiConnSettingsForm;
import jalnotia.workspace.order.domain.prinetti.PropertyInput;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

public class PrinettiConnSettingsView extends TemplateView
{

  @Override
  protected void fillTemplate(HttpServletRequest request, Template template)
  {
    FormErrors formErrors = getController().getErrors(request, "prinettiConnSettingsForm");
    PrinettiConnSettingsForm form = (PrinettiConnSettingsForm) getController().getForm(request, "prinettiConnSettingsForm");
    LabelValueSource labels = LabelValueSource.create(request);
    Template head = template.getBlock("head");
    Template body = template.getBlock("body");

    labels.fillTemplate(body);

    Map<String, PropertyInput> prinettiConnSettings = form.getPrinettiConnSettings().getPrinettiData();
    // Options appear in the key order of the map returned by getPrinettiData.
    for (String key : prinettiConnSettings.keySet())
    {

      if (!key.equals("prinetti_checksum")) // the checksum is not shown as an option
      {
        Template block = body.getBlock("conn_options");

        block.setVariable("optionLabel", labels.getValue("label." + key));
        if (prinettiConnSettings.get(key).isRequired())
        {
          block.getBlock("required").write();
        }

        // Only CHECK and TEXT settings get a field; a setting of any other type shows just its
        // label, marker and errors.
        if (prinettiConnSettings.get(key).getType() == PropertyInput.Type.CHECK)
        {
          Template checkboxBlock = block.getBlock("checkbox");
          checkboxBlock.setVariable("fieldName", key);
          // A checkbox is marked checked only when its value is exactly "1".
          if (prinettiConnSettings.get(key).getValue().equals("1"))
          {
            checkboxBlock.getBlock("checked").write();
          }
          checkboxBlock.write();
        }

        if (prinettiConnSettings.get(key).getType() == PropertyInput.Type.TEXT)
        {
          Template textBlock = block.getBlock("textinput");
          textBlock.setVariable("fieldName", key);
          textBlock.setVariable("fieldValue", Utils.htmlentities(prinettiConnSettings.get(key).getValue()));
          textBlock.write();
        }

        // Every error for the key gets its own errorBlock, filled through MessageValueSource with
        // the same labels.
        for (Message message : formErrors.getErrors(key))
        {
          Template errorBlock = block.getBlock("errorBlock");
          new MessageValueSource(message, labels).fillTemplate(errorBlock);
          errorBlock.write();
        }

        block.write();
      }
    }
    
    
    // The labels are filled into body a second time, after all option blocks have been written.
    labels.fillTemplate(body);
    head.write();
    body.write();
    template.write();
  }
}
