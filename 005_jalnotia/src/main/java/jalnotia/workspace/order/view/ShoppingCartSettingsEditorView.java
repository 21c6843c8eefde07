/*
 * Renders the shopping cart settings editor and writes the 'saveableEnabled' block only when the
 * OrderManager from the request's manager factory reports isSaveable; otherwise that block is left
 * out.
 */
package jalnotia.workspace.order.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ShoppingCartSettingsEditorView extends TemplateView {

	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		
		OrderManager om = ManagerFactoryLocator.getManagerFactory(request).getOrderManager();
		
		if (om.isSaveable()) {
			template.getBlock("saveableEnabled").write();
		}
		

	}

}
