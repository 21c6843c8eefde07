package jalnotia.products.domain;

import java.util.Iterator;
import java.util.List;

import jalnotia.orders.Basket;

/**
 * A PriceRuleAppender for adding price change rules for options selected on a Basket
 */
public class ProductOptionRuleAppender implements PriceRuleAppender {

	public void appendRules (List rules, Product product) {
		// regular product does not contain basket information
	}

	/**
	 * Add the PriceRule of selected option to rules for each option on a product.
	 * 
	 * @param rules list of PriceRules to modify
	 * @param product the product to work on
	 * @param basket the basket holding the selected option values
	 */
	public void appendRules (List rules, Product product, Basket basket) {
		// The assert runs only when assertions are enabled. Otherwise a mismatched basket is not
		// detected here.
		assert basket.getProductId().equals(product.getId());

		Iterator selected = basket.getOptions().iterator();
		Iterator options = product.getOptions().iterator();

		// Selected values are paired with options by position, so both lists must be in the same
		// order. The loop stops at the shorter list, and any extra entries are ignored.
		while (selected.hasNext() && options.hasNext()) {
			String selectedValue = (String) selected.next();
			ProductOption opt = (ProductOption) options.next();
			ProductOptionChoice choice = opt.getChoice(selectedValue);
			// choice is null if no choice of the option matches the selected value
			if (choice != null) {
				rules.add(choice.getPriceChange());
			}
		}
	}

	/**
	 * No pre-initialized rules.
	 * 
	 * @param products list of products to initialize
	 */
	public void initBatchOfRulesForProducts(List<Product> products) {
	}

	
}
