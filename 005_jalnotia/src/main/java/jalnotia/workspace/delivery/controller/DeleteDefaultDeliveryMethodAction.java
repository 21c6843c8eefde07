/*
 * Deletes the stored default delivery method named by the id request parameter. It returns FAILURE
 * when the id is absent, is not a valid long or matches no method.
 */
package jalnotia.workspace.delivery.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeleteDefaultDeliveryMethodAction extends Action {
    private static final String PARAM_ID = "id";

    public ActionResult perform(Form form, HttpServletRequest request) {
        Long id = null;

        // The null check keeps an absent parameter away from parseLong; absent or malformed input
        // leaves id null either way.
        if (request.getParameter(PARAM_ID) != null) {
            try {
                id = Long.parseLong(request.getParameter(PARAM_ID));
            } catch (NumberFormatException e) {
                // silent error handling; invalid param will be caught by the null check below
            }
        }

        if (id == null) {
            return ActionResult.FAILURE;
        }

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        DefaultDeliveryMethod method = manager.getDefaultDeliveryMethod(id);

        if (method == null) {
            return ActionResult.FAILURE;
        }

        // The object passed to delete is the one this manager just loaded, not a new instance
        // built from the id.
        manager.delete(method);

        return ActionResult.SUCCESS;
    }
}
