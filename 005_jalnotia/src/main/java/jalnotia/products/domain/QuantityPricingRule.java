/*
 * Pairs a price rule with a quantity threshold that is never negative. Cloning builds a new rule
 * from the threshold and a clone of the price rule, so the copy's id stays null. The no-argument
 * constructor starts at threshold 0 with a fresh PriceRule.
 */
package jalnotia.products.domain;

public class QuantityPricingRule implements Cloneable {
    Long id;
    PriceRule priceRule;
    int threshold;
    
    public QuantityPricingRule() {
        this( 0, new PriceRule() );
    }
    
    public QuantityPricingRule( int threshold, PriceRule rule ) {
        setThreshold( threshold );
        setPriceRule( rule );
    }
    
    public Object clone() throws CloneNotSupportedException {
        return new QuantityPricingRule( getThreshold(), (PriceRule) getPriceRule().clone() );
    }
    
    public Long getId() {
        return id;
    }
    public PriceRule getPriceRule() {
        return priceRule;
    }
    public int getThreshold() {
        return threshold;
    }
    protected void setId(Long id) {
        this.id = id;
    }
    public void setPriceRule(PriceRule priceRule) {
        this.priceRule = priceRule;
    }
    public void setThreshold(int threshold) {
        // Negative thresholds are clamped to 0, so -5 is stored as 0 and 7 is stored as 7.
        if( threshold < 0 )
            this.threshold = 0;
        else
            this.threshold = threshold;
    }
}
