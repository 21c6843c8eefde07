/*
 * Deletes a shipping label template whose id comes from the templateRemoveId request parameter.
 */
package jalnotia.workspace.order.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.order.domain.PrinettiTemplate;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeletePrinettiTemplateAction extends Action {
    public static final String TEMPLATE_ID = "templateRemoveId";

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        OrderManager manager = ManagerFactoryLocator.getManagerFactory(request).getOrderManager();

        // A missing or empty id fails before any lookup.
        if (request.getParameter(TEMPLATE_ID) == null || request.getParameter(TEMPLATE_ID).equals("")) {
            return ActionResult.FAILURE;
        }
        String templateId = request.getParameter(TEMPLATE_ID);

        PrinettiTemplate template = null;
        try {
            template = manager.loadPrinettiTemplateById(Long.parseLong(templateId));
        } catch (NumberFormatException ex) {
            // A non-numeric id such as "abc" makes parseLong throw, and this also fails.
            return ActionResult.FAILURE;
        }

        // An id with no stored template still returns SUCCESS, and nothing is deleted.
        if (template != null) {
            manager.delete(template);
        }
        return ActionResult.SUCCESS;
    }
}
