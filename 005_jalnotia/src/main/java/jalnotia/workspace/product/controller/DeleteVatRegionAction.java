/*
 * Deletes the VAT region named by the id parameter, unless the id is absent or unparsable, the
 * region does not exist, or it is the last region remaining.
 */
package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeleteVatRegionAction extends Action {
    
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long id = null;
        // A null parameter also raises NumberFormatException here, which leaves id null.
        try {
            id = Long.parseLong(request.getParameter("id"));
        } catch (NumberFormatException e) {
        }
        if (id == null) {
            return ActionResult.FAILURE;
        }
        
        ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
        VatRegion region = manager.getVatRegion(id);
        if (region == null) {
            return ActionResult.FAILURE;
        }
        
        // This is checked after the lookup: at least two regions must exist, so one is left after
        // the deletion.
        if (manager.getVatRegions().size() < 2) {
            return ActionResult.FAILURE;
        }
        
        manager.delete(region);
        return ActionResult.SUCCESS;
    }

}
