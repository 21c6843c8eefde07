package jalnotia.products.domain;

import java.util.List;

import jalnotia.orders.Basket;

/**
 * This is an interface for objects which can append Pricerules to given Product.
 *
 *
 *
 *
 */
public interface PriceRuleAppender {

    /**
     * Append the given rules to the given product.
     */
    public void appendRules(List<PriceRule> rules,Product p);


    /**
     * Append the given rules to the given product.
     */
    public void appendRules(List<PriceRule> rules,Product p,Basket b);


    /**
     * Initialises the rules for a batch of products.
     * @param products
     */
    public void initBatchOfRulesForProducts(List<Product> products);




}
