package jalnotia.workspace.delivery.domain;

import java.util.LinkedList;
import java.util.List;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.orders.Basket;

/**
 * A CostCalculator adjusts a base delivery cost with the price rule of a matching rule. The rules
 * are kept sorted by their match condition.
 */
public abstract class CostCalculator extends AbstractIdentifiable {

  protected List<CostCalculatorRule> rules;

  protected CostCalculator() {
    rules = new LinkedList<CostCalculatorRule>();
  }
  
  /**
   * Constructor.
   * 
   * @param rules
   *          the list of cost calculator rules (allowed to be empty)
   */
  public CostCalculator(List<CostCalculatorRule> rules) {

    // The given list replaces the empty one as is; it is neither copied nor re-sorted.
    this();
    setRules(rules);
  }

  /**
   * Adds a rule to this calculator (the list is kept sorted based on the match condition)
   * 
   * @param rule
   *          the rule to add
   */
  public void addRule(CostCalculatorRule rule) {

    // Rules compare equal by match condition, so a rule whose condition is already present is
    // ignored.
    if (!rules.contains(rule)) {
      for (int i = 0; i < rules.size(); i++) {
        CostCalculatorRule currRule = rules.get(i);
        // Inserts before the first larger condition to keep ascending order; e.g. 10, 30 plus 20
        // gives 10, 20, 30. A largest condition goes to the end.
        if (currRule.getMatchCondition() > rule.getMatchCondition()) {
          rules.add(i, rule);
          return;
        }
      }
      rules.add(rule);
    }
  }
  
  /**
   * Removes the given rule from this calculator
   * 
   * @param rule to remove
   */
  public void removeRule(CostCalculatorRule rule) {
    rules.remove(rule);
  }

  /**
   * @param baseCost
   *          the base cost from warehouse
   * @param baskets
   *          the baskets to use
   * @return the dependent total cost
   */
  public abstract Double getCost(Double baseCost, List<Basket> baskets);

  /**
   * @return whether this cost calculator is configured or not
   */
  public final boolean isConfigured() {

    // With no rules the subclasses return the base cost unchanged.
    return (!getRules().isEmpty());
  }

  private void setRules(List<CostCalculatorRule> rules) {

    this.rules = rules;
  }

  /**
   * @return an ordered list of all the rules
   */
  public List<CostCalculatorRule> getRules() {

    return rules;
  }
}
