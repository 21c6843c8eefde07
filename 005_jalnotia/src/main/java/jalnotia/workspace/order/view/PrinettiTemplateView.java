/*
 * Renders the page that lists PrinettiTemplate records through the template engine. It sets the
 * HTML root, then writes a header block that carries a no-templates message when the list is
 * empty. It then writes one row block per template with alternating background colours, and last a
 * button block, in that order.
 */
package jalnotia.workspace.order.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.order.domain.PrinettiTemplate;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PrinettiTemplateView extends TemplateView {

	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		
		OrderManager om = ManagerFactoryLocator.getManagerFactory(request).getOrderManager();
		LabelValueSource labels = LabelValueSource.create(request);
		template.setVariable("html_root", BuildConstants.getHTMLRoot());
		
		Template prinettiTemplatesBlock = template.getBlock("prinetti_templates");
		labels.fillTemplate(prinettiTemplatesBlock);
		
		if (om.loadAllPrinettiTemplates().isEmpty()) {
			prinettiTemplatesBlock.setVariable("no_templates_message", labels.getValue("label.prinetti_no_templates"));
		}
		
		prinettiTemplatesBlock.write();
		
		Template templatesBlock = template.getBlock("templates");
		// Starting at -1 makes the first increment give row 0, which takes white. Rows then
		// alternate: row 1 grey, row 2 white, and so on.
		int row = -1;
		
		for (PrinettiTemplate t : om.loadAllPrinettiTemplates()) {
			row++;
			
			if (row % 2 == 0) {
				templatesBlock.setVariable("bg_color", "#FFFFFF");
			} else {
				templatesBlock.setVariable("bg_color", "#EEEEEE");
			}
			
			// The template's own values and then the labels are filled into the same block before
			// each write, so every written row carries both.
			new PrinettiTemplateValueSource(t).fillTemplate(templatesBlock);
			labels.fillTemplate(templatesBlock);
			templatesBlock.write();
		}
		
		Template button = template.getBlock("button");
		labels.fillTemplate(button);
		button.write();
			
	}

}
