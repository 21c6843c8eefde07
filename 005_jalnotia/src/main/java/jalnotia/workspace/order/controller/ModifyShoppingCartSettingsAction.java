/*
 * Turns the saving of shopping carts on or off from a request flag.
 */
package jalnotia.workspace.order.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyShoppingCartSettingsAction extends Action {

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        OrderManager manager = ManagerFactoryLocator.getManagerFactory(request).getOrderManager();
        // Only the parameter's presence is checked, so any value, even an empty one, enables
        // saving; an unchecked HTML checkbox sends no parameter, so saving is disabled.
        if (request.getParameter("issaveable") != null) {
            manager.enableSaveable();
        } else {
            manager.disableSaveable();
        }
        return ActionResult.SUCCESS;
    }

}
