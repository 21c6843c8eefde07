package jalnotia.products.domain;

import java.util.List;

import jalnotia.orders.Basket;

/**
 * Appends a quantity specific price rule, if set.
 * 
 */
public class QuantityPriceRuleAppender implements PriceRuleAppender
{

    /**
     * Without a basket there is no quantity, so no rule is added.
     */
    public void appendRules( List rules, Product product )
    {
        // Nothing done here
    }

    public void appendRules( List rules, Product product, Basket basket )
    {
        assert basket.getProductId().equals( product.getId() );
        // The rule depends on the basket quantity. A null rule leaves the list unchanged.
        PriceRule rule = product.getQuantityPriceRule( basket.getQuantity() );
        if( rule != null )
        {
            rules.add( rule );
        }
    }

    public void initBatchOfRulesForProducts( List<Product> products )
    {
        // Nothing done here
    }
}
