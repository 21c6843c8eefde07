package jalnotia.workspace.delivery.domain;

import jalnotia.products.domain.PriceRule;

/**
 * A WeightBasedCostCalculatorRule represents a weigt based cost calculator rule. Will only affect
 * the price if the match condition is matched.
 */
public class WeightBasedCostCalculatorRule extends CostCalculatorRule {

  protected WeightBasedCostCalculatorRule() {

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
  public WeightBasedCostCalculatorRule(PriceRule rule, Double matchCondition) {

    super(rule, matchCondition);
  }

  public boolean equals(Object obj) {

    if (!(obj instanceof WeightBasedCostCalculatorRule)) {
      return false;
    }
    // Equal hash codes mean equal match conditions, so rules differing only in price rule are
    // equal and addRule refuses the second.
    return (((WeightBasedCostCalculatorRule) obj).hashCode() ==  matchCondition.hashCode());
  }
}
