/*
 * Renames the VAT region whose id the form carries, returning FAILURE when the manager finds no
 * region for that id.
 */
package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyVatRegionAction extends Action<VatRegionForm> {
    
    @Override
    public ActionResult perform(VatRegionForm form, HttpServletRequest request) {
        ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
        VatRegion vatRegion = manager.getVatRegion(form.getId());
        if (vatRegion == null) {
            return ActionResult.FAILURE;
        }
        // The name is set directly on the loaded region object, with no explicit save, and the
        // form's name is used as given.
        vatRegion.setName(form.getName());
        return ActionResult.SUCCESS;
    }
}
