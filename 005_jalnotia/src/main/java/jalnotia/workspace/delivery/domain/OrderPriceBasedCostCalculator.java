package jalnotia.workspace.delivery.domain;

import java.util.Iterator;
import java.util.List;

import jalnotia.orders.Basket;
import jalnotia.orders.BasketSummary;

/**
 * Adjusts the base cost with the price rule of the last rule whose match condition is below the
 * total order price.
 */
public class OrderPriceBasedCostCalculator extends CostCalculator {

  /**
   * @param baseCost
   *          the base cost from warehouse
   * @param baskets
   *          the baskets to use
   * @return the dependent total cost
   * @see jalnotia.workspace.delivery.domain.CostCalculator#getCost(java.lang.Double,
   *      java.util.List)
   */
  public Double getCost(Double baseCost, List<Basket> baskets) {

    BasketSummary summary = new BasketSummary(baskets);
    double total = summary.getTotal();
    // Every rule here must be an OrderPriceBasedCostCalculatorRule, since the chosen one is cast
    // to that type.
    CostCalculatorRule currRule = null;
    Iterator<CostCalculatorRule> ruleIterator = rules.iterator();
    // find the last rule whose match condition is below the total
    while (ruleIterator.hasNext()) {
      CostCalculatorRule nextRule = ruleIterator.next();
      // Scans all rules and keeps the last one strictly below the total; e.g. conditions 0, 50,
      // 100 with total 75 pick 50, and a total of exactly 50 picks 0.
      if (nextRule.getMatchCondition() < total) {
        currRule = nextRule;
      }
    }
    // apply the price rule of the last matching rule
    return (currRule == null) ? baseCost
        : ((OrderPriceBasedCostCalculatorRule) currRule).getPriceRule().applyRule(baseCost);
  }
}
