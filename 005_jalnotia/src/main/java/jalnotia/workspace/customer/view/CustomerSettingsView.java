/*
 * Renders the customer settings page, writing the customerAutomaticLoginEnabled block only when
 * the customer manager reports that automatic login is allowed; otherwise the template is left
 * unchanged.
 */
package jalnotia.workspace.customer.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerSettingsView extends TemplateView {
    protected void fillTemplate(HttpServletRequest request, Template template) {
        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        if (customerManager.isAutomaticLoginAllowed()) {
            template.getBlock("customerAutomaticLoginEnabled").write();
        }
    }
}
