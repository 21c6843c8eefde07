/*
 * Creates and saves a new default delivery method named from the submitted form, then removes that
 * form through the controller.
 */
package jalnotia.workspace.delivery.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CreateDefaultDeliveryMethodAction extends Action<NewDefaultDeliveryMethodForm> {
    public ActionResult perform(NewDefaultDeliveryMethodForm form, HttpServletRequest request) {
        ProductManager productManager = ManagerFactoryLocator.getManagerFactory().getProductManager();
        DeliveryManager deliveryManager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        // Uses the first VAT category the product manager's collection yields, so at least one
        // must exist or next() throws NoSuchElementException. The last argument is the count of
        // existing default methods, e.g. 3 when three exist before this one is added.
        DefaultDeliveryMethod method = new DefaultDeliveryMethod(form.getName(), productManager.getVatCategories().iterator().next(), deliveryManager.getDefaultDeliveryMethods().size());

        deliveryManager.save(method);

        getController().removeForm(request, "newDefaultDeliveryMethodForm");

        return ActionResult.SUCCESS;
    }
}
