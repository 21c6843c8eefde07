package jalnotia.products.domain;

import java.util.List;

import jalnotia.orders.Basket;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.visual.domain.Theme;

/**
 * Use Product.getPriceGroupRule(n) to access price rules.
 */
public class PriceGroupRuleAppender implements
		PriceRuleAppender {

	private Integer priceGroup;

	public PriceGroupRuleAppender(int priceGroup) {
		setPriceGroup(priceGroup);
	}

	/**
	 * The customer's primary group price group takes precedence, and the theme's is used only when
	 * that is null. With neither, the price group stays null and no rule is appended.
	 */
	public PriceGroupRuleAppender(Customer customer, Theme theme) {
        Integer priceGroup = null;
		if (customer != null && customer.getPrimaryGroup()!=null) {
			priceGroup = customer.getPrimaryGroup().getPriceGroup();
		}
		if (priceGroup==null && theme != null) {
			priceGroup = theme.getPriceGroup();
		}
		setPriceGroup(priceGroup);
	}

	/**
	 * @return the pricegroup in use, or null if none
	 */
	public Integer getPriceGroup() {
		return priceGroup;
	}

	/**
	 * Sets the pricegroup to use.
	 * @param priceGroup The priceGroup to set
	 */
	public void setPriceGroup(Integer priceGroup) {
		this.priceGroup = priceGroup;
	}

	/**
	 * Nothing is added when no price group is set or the product has no rule for it.
	 */
	public void appendRules(List<PriceRule> rules, Product product) {
		PriceRule rule = null;
		if (getPriceGroup() != null) {
			rule = product.getPriceGroupRule(getPriceGroup());
		}
		if (rule != null) {
			rules.add(rule);
		}
	}

	public void appendRules(List<PriceRule> rules, Product product,
			Basket basket) {
		assert(basket.getProductId().equals(product.getId()));
		
		appendRules(rules,product);
	}

    /**
     * Rules are read straight from the product, so there is nothing to prefetch.
     */
    public void initBatchOfRulesForProducts(List<Product> products) {
        // nothin' to do
    }

}
