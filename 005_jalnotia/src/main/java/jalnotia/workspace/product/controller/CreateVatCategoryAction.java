/*
 * Creates and saves a VAT category named with the first free numbered suffix.
 */
package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CreateVatCategoryAction extends Action {
    
    private static final String PREFIX = "Category_";
    
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        ProductManager manager = ManagerFactoryLocator.getManagerFactory(request).getProductManager();
        
        // Probes Category_1, Category_2 and so on until a name is unused. If only Category_2
        // exists, Category_1 is taken; if 1 and 2 both exist, the result is Category_3.
        int index = 1;
        while (manager.getVatCategory(PREFIX + Integer.toString(index)) != null) {
            index++;
        }
        VatCategory vatCategory = manager.createVatCategory(PREFIX + Integer.toString(index));
        manager.save(vatCategory);
        return ActionResult.SUCCESS;
    }

}
