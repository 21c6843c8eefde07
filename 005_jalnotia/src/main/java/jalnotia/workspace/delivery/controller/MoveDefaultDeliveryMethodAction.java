/*
 * Reads the id and move request parameters, looks up the default delivery method through the
 * delivery manager, and has the manager shift it. An unparsable or missing parameter, or an id
 * with no method, returns FAILURE before anything is changed.
 */
package jalnotia.workspace.delivery.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Moves a default delivery method up (move -1) or down (move 1) in the delivery method list.
 */
public class MoveDefaultDeliveryMethodAction extends Action {
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long id = null;
        Integer move = null;

        try {
            id = new Long(request.getParameter("id"));
            move = new Integer(request.getParameter("move"));
        } catch (NumberFormatException e) {
            // silent error handling; invalid params will be checked next
        }

        // A missing parameter also ends here: new Long(null) throws NumberFormatException, so that
        // value stays null.
        if (id == null || move == null) {
            return ActionResult.FAILURE;
        }

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        DefaultDeliveryMethod method = manager.getDefaultDeliveryMethod(id);

        if (method == null) {
            return ActionResult.FAILURE;
        }

        manager.moveDefaultDeliveryMethod(method, move);

        return ActionResult.SUCCESS;
    }
}
