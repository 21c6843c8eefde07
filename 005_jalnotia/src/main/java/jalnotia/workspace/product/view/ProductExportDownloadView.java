/*
 * Counts the products an export would cover and puts the count in the template variable "count".
 * With no group on the "productExport" form, every product is counted; otherwise the group's
 * unique products are counted the same way the CSV exporter selects them.
 */
package jalnotia.workspace.product.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.tools.template.Template;
import jalnotia.workspace.product.controller.ProductExportForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Template view for product export download.
 */

public class ProductExportDownloadView extends TemplateView {

	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
	  	  ProductSession pSession = 
	  	      ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
	  	  
	  	  ProductExportForm form = (ProductExportForm) getController().getForm(request, "productExport");
	  	  Long group = form.getGroup(); 
	  	  
	  	  int productsAmount = 0;
	  	  ProductGroup selectedGroup = null; 
	  	  GroupTree gtree = null; 
	  	  // The all-products count comes from pagedLoadAllProducts, while the exporter reads all
	  	  // products through the product manager.
	  	  if (group == null) {
	  	      productsAmount = pSession.pagedLoadAllProducts().size();
          }
	  	  else{
	  	      selectedGroup = pSession.loadGroup(group);
	          gtree = pSession.getTree(selectedGroup);
	          productsAmount = pSession.getUniqueProducts(selectedGroup, gtree).size();
	  	  }
	  
	  // Template tieto
		template.setVariable("count", new Integer(productsAmount).toString());
	}
}
