/*
 * Handles a request that adds an order-price rule to a stored default delivery method. It reads
 * the method id, a non-negative price threshold and the rule text from request parameters, builds
 * an OrderPriceBasedCostCalculatorRule from the parsed PriceRule, appends it to the method's
 * order-price calculator and saves the method. Missing or malformed input, an unknown method id or
 * a parse failure returns FAILURE instead.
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
import jalnotia.workspace.delivery.domain.CostCalculatorRule;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.delivery.domain.OrderPriceBasedCostCalculatorRule;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class AddNewOrderPriceRuleAction extends Action {
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long id = null;
        Double priceMatchingCondition = null;
        String pricePriceRuleString = null;

        try {
            // A missing or non-numeric id throws NumberFormatException here, which skips the
            // remaining reads and leaves every variable null.
            id = new Long(request.getParameter("id"));
            String priceMatchingConditionParam = request.getParameter("priceMatchingCondition");
            priceMatchingCondition = priceMatchingConditionParam == null ? null : new Double(priceMatchingConditionParam);
            pricePriceRuleString = request.getParameter("pricePriceRule");
        } catch (NumberFormatException e) {
            // silent error handling; invalid params will be checked next
        }

        // Rejects negative thresholds such as -1.5; a threshold of 0 is accepted.
        if (id == null || priceMatchingCondition == null || priceMatchingCondition < 0.0 || pricePriceRuleString == null) {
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
            PriceRule priceRule = new PriceRule(pricePriceRuleString);

            CostCalculatorRule rule = new OrderPriceBasedCostCalculatorRule(priceRule, priceMatchingCondition);

            CostCalculator calculator = method.getOrderPriceBasedCostCalculator();

            calculator.addRule(rule);

            manager.save(method);
        } catch (ParseException e) {
            return ActionResult.FAILURE;
        }

        return ActionResult.SUCCESS;
    }
}
