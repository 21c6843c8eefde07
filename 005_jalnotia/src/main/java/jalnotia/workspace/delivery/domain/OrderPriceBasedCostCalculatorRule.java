package jalnotia.workspace.delivery.domain;

import jalnotia.products.domain.PriceRule;

/**
 * An OrderPriceBasedCostCalculatorRule represents an order price based cost calculator rule. Will
 * only affect the price if the match condition is matched.
 */
public class OrderPriceBasedCostCalculatorRule extends CostCalculatorRule {

  protected OrderPriceBasedCostCalculatorRule() {

    ;
  }

  /**
   * Constructor.
   * 
   * @param rule
   *          the rule to use
   * @param matchCondition
   *          the match condition to use
   */
  public OrderPriceBasedCostCalculatorRule(PriceRule rule, Double matchCondition) {

    super(rule, matchCondition);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof OrderPriceBasedCostCalculatorRule)) {
      return false;
    }
    // Equal hash codes mean equal match conditions, so rules differing only in price rule are
    // equal and addRule refuses the second.
    return this.hashCode() == ((OrderPriceBasedCostCalculatorRule) obj).hashCode();
  }
}
