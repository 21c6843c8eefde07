/*
 * Handles a request that adds a weight rule to a stored default delivery method. It reads the
 * method id, a non-negative weight threshold and the rule text from request parameters, builds a
 * WeightBasedCostCalculatorRule from the parsed PriceRule, appends it to the method's weight-based
 * calculator and saves the method. Missing or malformed input, an unknown method id or a parse
 * failure returns FAILURE instead.
 */
package jalnotia.workspace.delivery.controller;

import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.products.domain.PriceRule;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.delivery.domain.CostCalculator;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.delivery.domain.WeightBasedCostCalculatorRule;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class AddNewWeightRuleAction extends Action {
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long id = null;
        Double weightMatchingCondition = null;
        String weightPriceRuleString = null;

        try {
            // A missing or non-numeric id throws NumberFormatException here, which skips the
            // remaining reads and leaves every variable null.
            id = new Long(request.getParameter("id"));
            String weightMatchingConditionString = request.getParameter("weightMatchingCondition");
            weightMatchingCondition = weightMatchingConditionString == null ? null : new Double(weightMatchingConditionString);
            weightPriceRuleString = request.getParameter("weightPriceRule");
        } catch (NumberFormatException e) {
            // silent error handling; invalid params will be checked next
        }

        // Rejects negative weights such as -0.5; a weight of 0 is accepted.
        if (id == null || weightMatchingCondition == null || weightMatchingCondition < 0.0 || weightPriceRuleString == null) {
            return ActionResult.FAILURE;
        }

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        DefaultDeliveryMethod method = manager.getDefaultDeliveryMethod(id);

        if (method == null) {
            return ActionResult.FAILURE;
        }

        // A ParseException from any call in this block, such as the rule text failing to parse,
        // returns FAILURE; if it occurs before addRule, the method is neither changed nor saved.
        try {
            PriceRule priceRule = new PriceRule(weightPriceRuleString);

            WeightBasedCostCalculatorRule rule = new WeightBasedCostCalculatorRule(priceRule, weightMatchingCondition);

            CostCalculator calculator = method.getWeightBasedCalculator();

            calculator.addRule(rule);

            manager.save(method);
        } catch (ParseException e) {
            return ActionResult.FAILURE;
        }

        return ActionResult.SUCCESS;
    }
}
