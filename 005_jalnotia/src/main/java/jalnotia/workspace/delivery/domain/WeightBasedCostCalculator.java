package jalnotia.workspace.delivery.domain;

import java.util.List;

import jalnotia.orders.Basket;
import jalnotia.orders.BasketSummary;

/**
 * Adjusts the base cost with the price rule of the last rule (in sorted order) whose match
 * condition is below the total weight of the order.
 */
public class WeightBasedCostCalculator extends CostCalculator {

  /**
   * @return the dependent total cost
   * @see jalnotia.workspace.delivery.domain.CostCalculator#getCost(java.lang.Double,
   *      java.util.List)
   */
  public Double getCost(Double baseCost, List<Basket> baskets) {

    BasketSummary summary = new BasketSummary(baskets);
    Double totalWeight = summary.getTotalWeight();
    // Every rule here must be a WeightBasedCostCalculatorRule, since the chosen one is cast to
    // that type.
    CostCalculatorRule currRule = null;
    List<CostCalculatorRule> rules = getRules();
    // rules are sorted, so stop at the first one that does not match
    for (CostCalculatorRule nextRule : rules) {
      // Stops at the first condition not below the weight, relying on ascending order; e.g. 0, 5,
      // 10 with 7 picks 5.
      if (nextRule.getMatchCondition() < totalWeight) {
        currRule = nextRule;
      } else {
        break;
      }
    }
    // apply the price rule of the last matching rule
    return (currRule == null) ? baseCost
        : ((WeightBasedCostCalculatorRule) currRule).getPriceRule().applyRule(baseCost);
  }
}
