/*
 * Fills the import settings page with a picker of the top-level product groups only, without their
 * subgroups. The option whose id equals the form's root group is marked selected.
 */
package jalnotia.workspace.product.view;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.product.controller.ProductImportForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductImportSettingsView extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template ) {
        
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory(request).getPersister().getProductSession();
        ProductImportForm form = (ProductImportForm) this.getController().getForm(request, "productImport");
        
        Template groupBlock;
        for (Iterator iter = pSession.loadRootGroups().iterator(); iter.hasNext();) {
            ProductGroup aGroup = (ProductGroup) iter.next();
            groupBlock = template.getBlock("selectGroup");
            // Id and name are set directly rather than through a bean source, and the name is
            // HTML-escaped. A null root group in the form leaves every option unselected.
            groupBlock.setVariable("id", aGroup.getId().toString());
            groupBlock.setVariable("title", Utils.htmlentities(aGroup.getName()));
            if (aGroup.getId().equals(form.getRootGroup()))
                groupBlock.getBlock("groupSelected").write();
            groupBlock.write();
        }
    }
}
