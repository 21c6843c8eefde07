package jalnotia.workspace.delivery.domain;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.products.domain.PriceRule;

/**
 * A CostCalculatorRule represents a cost calculator rule. Will only affect the price if the match
 * condition is matched.
 */
public abstract class CostCalculatorRule extends AbstractIdentifiable {

  protected PriceRule priceRule;

  /**
   * Must be non-null before the rule is hashed, compared or added to a calculator, since hashCode
   * dereferences it.
   */
  protected Double matchCondition;

  protected CostCalculatorRule() {

  }
  
  /**
   * Constructor.
   * 
   * @param rule
   *          the rule to use
   * @param matchCondition
   *          the match condition to use
   */
  public CostCalculatorRule(PriceRule rule, Double matchCondition) {

    setPriceRule(rule);
    setMatchCondition(matchCondition);
  }

  /**
   * @param rule
   *          the rule to set
   */
  public void setPriceRule(PriceRule rule) {

    priceRule = rule;
  }

  /**
   * @return the rule for this cost calculator rule
   */
  public PriceRule getPriceRule() {

    return priceRule;
  }

  /**
   * @param matchCondition
   *          the matchCondition to set
   */
  public void setMatchCondition(Double matchCondition) {

    this.matchCondition = matchCondition;
  }

  /**
   * @return the match condition
   */
  public Double getMatchCondition() {

    return matchCondition;
  }
  
  public int hashCode() {

    // Subclass equals compares these hash codes, so rules with the same match condition count as
    // the same rule.
    return matchCondition.hashCode();
  }
}
