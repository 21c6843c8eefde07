/*
 * Computes customer- and theme-specific prices for products through a chain of price rule
 * appenders. For each price query, every appender in a fixed order adds rules for the product, and
 * for basket queries also for its basket line. The rules are applied one after another to the base
 * price, and the result is rounded through the currency format. Basket-aware methods also resolve
 * the item code that chosen options map to and check that a basket's option values fit the
 * product. initProducts lets the appenders prepare for a batch of products before prices are read.
 */
package jalnotia.products.domain;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jalnotia.orders.Basket;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.visual.domain.Theme;

public class ProductVariator {

    private List<PriceRuleAppender> ruleAppenders;
    private CurrencyFormat currencyFormat;

    public ProductVariator( Customer customer, Theme theme, CurrencyFormat cf, Persister pers )
    {
        this.currencyFormat = cf;
    	initRuleAppenders( customer, theme, pers );
    }
    
    /**
     * Reuses the appender list of a variator already held in the client info, so both share the
     * same appender objects and any state they hold; new appenders are built only when no such
     * variator exists.
     */
    public ProductVariator( ClientInfo info )
    {
        this.currencyFormat = info.getCurrencyFormat();
        if( info.getProductVariator() == null )
        {
            initRuleAppenders( info.getCustomer(), info.getThemeObject(), info.getPersister() );
        }
        else
        {
            ruleAppenders = info.getProductVariator().ruleAppenders;
        }
    }


    /**
     * Passes the whole batch to each appender in list order; QuantityPriceRuleAppender ignores it.
     */
    public void initProducts( List<Product> products )
    {
        for( Iterator i = ruleAppenders.iterator(); i.hasNext(); )
        {
            ( (PriceRuleAppender)i.next() ).initBatchOfRulesForProducts( products );
        }
    }
        
    /**
     * Appender order sets rule order: price group rules first, then option, contract and quantity
     * rules. computePrice applies them in that order, so reordering can change the result; for
     * instance, taking 10% off and then 5 off 100 gives 85, while the reverse order gives 85.5.
     */
    protected void initRuleAppenders(
            Customer customer, Theme theme, Persister pers )
    {
        ruleAppenders = new LinkedList<PriceRuleAppender>();
        ruleAppenders.add( new PriceGroupRuleAppender( customer, theme ) );
        ruleAppenders.add( new ProductOptionRuleAppender() );
        ruleAppenders.add( new ContractPricingRuleAppender( customer, pers ) );
        ruleAppenders.add( new QuantityPriceRuleAppender() );
    }

    /**
     * Each rule receives the previous rule's output; with no rules, the base price is only
     * rounded.
     */
    private double computePrice( double price, List rules )
    {
        for( Iterator i = rules.iterator(); i.hasNext(); )
        {
            price = ( (PriceRule)i.next() ).applyRule( price );
        }
        return getCurrencyFormat().round( 1, price );
    }

    private CurrencyFormat getCurrencyFormat()
    {
        return currencyFormat;
    }

    /**
     * Uses the basket-free rules, where QuantityPriceRuleAppender adds nothing, so quantity
     * pricing only affects the basket overloads.
     */
    public double getPrice( Product product )
    {
        return computePrice( product.getPrice(), getRules( product ) );
    }

    /**
     * Purchase price and profit bypass the rule chain and are only rounded.
     */
    public double getPurchasePrice( Product product )
    {
        return getCurrencyFormat().round(
                1, product.getPurchasePrice() );
    }

    public double getProfitRate( Product product )
    {
        return getCurrencyFormat().round( 1, product
                .getProfit() );
    }

    /**
     * Rounds once after the rules, then again after the product adds VAT.
     */
    public double getPriceWithVat( Product product )
    {
        double computed = getPrice( product );
        double withVat = product.withVat( computed );
        return getCurrencyFormat().round(
                1, withVat );
    }

    /**
     * Applies VAT to the base price with no rules applied.
     */
    public double getBasePriceWithVat( Product product )
    {
        double basePriceWithVat = product.withVat( product.getPrice() );
        return getCurrencyFormat().round(
                1, basePriceWithVat );
    }
    
    public double getPriceWithVat( Product product, Basket basket )
    {
        // These asserts run only when the JVM has assertions enabled.
        assert basket.getProductId().equals( product.getId() );
        double computed = computePrice( product.getPrice(), getRules(
                product, basket ) );
        double withVat = product.withVat( computed );
        return getCurrencyFormat().round(
                1, withVat );
    }

    /**
     * Replaces the product's own VAT with the given percentage. The product strips VAT from the
     * rule result, which is then scaled by 1 + vat/100; if noVat gives 100 and vat is 24, the
     * result is 124 before rounding.
     */
    public double getPriceWithVat( Product product, Basket basket, double vat )
    {
        assert basket.getProductId().equals( product.getId() );
        double computed = computePrice( product.getPrice(), getRules(
                product, basket ) );
        double withoutVat = product.noVat( computed );
        double withVat = (1 + ( vat / 100 )) * withoutVat;
        return getCurrencyFormat().round(
                1, withVat );
    }

    public double getPriceWithoutVat( Product product )
    {
        double computed = getPrice( product );
        double withoutVat = product.noVat( computed );
        return getCurrencyFormat().round(
                1, withoutVat );
    }

    /**
     * Unlike the other price getters, this result is not passed through the currency format's
     * rounding.
     */
    public double getPriceWithoutVat( Product product, Basket basket )
    {
        assert basket.getProductId().equals( product.getId() );
        double computed = computePrice( product.getPrice(), getRules(
                product, basket ) );
        double withoutVat = product.noVat( computed );
        return withoutVat;
    }

    public double getWeight( Product product )
    {
        return product.getWeight();
    }

    public double getHeight( Product product )
    {
        return product.getHeight();
    }

    public double getWidth( Product product )
    {
        return product.getWidth();
    }

    public double getDepth( Product product )
    {
        return product.getDepth();
    }

    public List getRuleAppenders()
    {
        return ruleAppenders;
    }

    /**
     * Builds a new list on each call; each appender appends to it in the order of ruleAppenders.
     */
    private List getRules( Product product )
    {
        List<PriceRule> result = new LinkedList<PriceRule>();
        for( Iterator i = getRuleAppenders().iterator(); i.hasNext(); )
        {
            ( (PriceRuleAppender)i.next() )
                    .appendRules( result, product );
        }
        return result;
    }

    private List getRules( Product product, Basket basket )
    {
        assert basket.getProductId().equals( product.getId() );
        List<PriceRule> result = new LinkedList<PriceRule>();
        for( Iterator i = getRuleAppenders().iterator(); i.hasNext(); )
        {
            ( (PriceRuleAppender)i.next() )
                    .appendRules( result, product, basket );
        }
        return result;
    }

    /**
     * Returns the item code of the first chosen variation that has its own
     * item code set, otherwise the product's own item code.
     * 
     * @param product
     * @param basket
     * @return
     */
    public String getItemCode( Product product, Basket basket )
    {
        assert basket.getProductId().equals( product.getId() );
        List options = product.getOptions();
        List choiceValues = basket.getOptions();
        // Basket choice values are tried in basket order, and each is looked up in every option,
        // not only in the option at the same position. The first non-empty item code change found
        // wins, and choices without one are skipped.
        for( Iterator i = choiceValues.iterator(); i.hasNext(); )
        {
            String choiceValue = (String)i.next();
            for( Iterator j = options.iterator(); j.hasNext(); )
            {
                ProductOption option = (ProductOption)j.next();
                ProductOptionChoice chosenChoice = option.getChoice( choiceValue );
                if( chosenChoice != null )
                {//found
                    String newItemCode = chosenChoice.getItemCodeChange();
                    if( newItemCode != null && newItemCode.length() > 0 )
                    {
                        return newItemCode;
                    }
                }
            }
        }
        return product.getItemCode();
    }

    public boolean choicesAvailable( Product product, Basket basket )
    {
        assert basket.getProductId().equals( product.getId() );
        List options = product.getOptions();
        // The basket must hold exactly one value per option, and value i must be a choice of
        // option i. For example, options size and colour with basket values L and red pass only if
        // L is a size choice and red is a colour choice. A product with no options and an empty
        // basket list passes.
        if( basket.getOptions().size() != options.size() )
        {
            return false;
        }
        for( int i = 0; i < options.size() && i < basket.getOptions().size(); ++i )
        {
            ProductOption option = (ProductOption)options.get( i );
            if( option.getChoice( basket.getOptions().get( i ) ) == null )
            {
                return false;
            }
        }
        return true;
    }
}
