/*
 * Removes one rule, chosen by the ruleId parameter, from the weight-based calculator of the
 * default delivery method given by id, then saves the method. Missing or malformed ids and an
 * unknown method return FAILURE. A rule id that matches no rule still saves the method and returns
 * SUCCESS.
 */
package jalnotia.workspace.delivery.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.delivery.domain.CostCalculator;
import jalnotia.workspace.delivery.domain.CostCalculatorRule;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeleteWeightRuleAction extends Action {
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long ruleId = null;
        Long id = null;

        try {
            // ruleId is parsed first, so a malformed ruleId leaves id unparsed and null as well.
            ruleId = new Long(request.getParameter("ruleId"));
            id = new Long(request.getParameter("id"));
        } catch (NumberFormatException e) {
            // silent error handling; invalid params will be checked next
        }

        if (ruleId == null || id == null) {
            return ActionResult.FAILURE;
        }

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        DefaultDeliveryMethod method = manager.getDefaultDeliveryMethod(id);

        if (method == null) {
            return ActionResult.FAILURE;
        }

        CostCalculator calculator = method.getWeightBasedCalculator();

        // Rules are compared by numeric id value. break stops the loop right after removeRule, so
        // the loop never continues over a collection it has just changed, and only the first match
        // is removed.
        for (CostCalculatorRule rule : calculator.getRules()) {
            if (rule.getId().longValue() == ruleId.longValue()) {
                calculator.removeRule(rule);
                break;
            }
        }

        manager.save(method);

        return ActionResult.SUCCESS;
    }
}
