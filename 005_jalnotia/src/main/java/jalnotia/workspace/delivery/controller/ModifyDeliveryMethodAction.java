/*
 * Updates the base cost and VAT category of one stored default delivery method from request
 * parameters, then saves it. The method and the VAT category are both looked up before either
 * setter runs, so any failure leaves the method unchanged.
 */
package jalnotia.workspace.delivery.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.util.Utils;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyDeliveryMethodAction extends Action {
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long id = null;
        Double baseCost = null;
        Long vatCategoryId = null;

        // Each parameter is parsed only when present, so absent ones stay null; a
        // NumberFormatException from any parse skips the parses after it.
        try {
            if (request.getParameter("id") != null) {
                id = new Long(request.getParameter("id"));
            }
            if (request.getParameter("basePrice") != null) {
                baseCost = Utils.parseDouble(request.getParameter("basePrice"));
            }
            if (request.getParameter("vatCategoryId") != null) {
                vatCategoryId = Long.parseLong(request.getParameter("vatCategoryId"));
            }
        } catch (NumberFormatException e) {
            // silent error handling; invalid params will be checked next
        }

        // The cost comes from the basePrice parameter and must be non-negative: 0 is accepted and
        // -0.01 is rejected.
        if (id == null || baseCost == null || vatCategoryId == null || baseCost < 0.0) {
            return ActionResult.FAILURE;
        }

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        DefaultDeliveryMethod method = manager.getDefaultDeliveryMethod(id);

        if (method == null) {
            return ActionResult.FAILURE;
        }

        ProductManager productManager = ManagerFactoryLocator.getManagerFactory().getProductManager();

        // A vatCategoryId that parses but names no existing category also returns FAILURE.
        VatCategory vatCategory = productManager.getVatCategory(vatCategoryId);

        if (vatCategory == null) {
            return ActionResult.FAILURE;
        }

        method.setCost(baseCost);
        method.setVatCategory(vatCategory);

        manager.save(method);

        return ActionResult.SUCCESS;
    }
}
