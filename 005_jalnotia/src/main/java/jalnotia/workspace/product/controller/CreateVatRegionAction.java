/*
 * Creates and saves a VAT region named Region_ plus the lowest number not yet in use.
 */
package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CreateVatRegionAction extends Action {
    
    private static final String PREFIX = "Region_";
    
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        ProductManager manager = ManagerFactoryLocator.getManagerFactory(request).getProductManager();
        
        // One lookup is made per candidate. With Region_1 to Region_3 present, the loop stops at 4
        // and creates Region_4; a gap such as a missing Region_2 is filled first.
        int index = 1;
        while (manager.getVatRegion(PREFIX + Integer.toString(index)) != null) {
            index++;
        }
        VatRegion vatRegion = new VatRegion(PREFIX + Integer.toString(index));
        manager.save(vatRegion);
        return ActionResult.SUCCESS;
    }

}
