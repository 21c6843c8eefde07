/*
 * A coupon with type id 0 that, on top of Coupon's own check, counts as valid only while it has no
 * used date.
 */
package jalnotia.workspace.marketing.coupon.domain;

import jalnotia.products.domain.PriceRule;

public class OneTimeCoupon extends Coupon {
    
    public static final Long TYPE_ID = 0L;
    
    protected OneTimeCoupon() {
    }
    
    public OneTimeCoupon(String code, String name, PriceRule priceRule) {
        super(code, name, priceRule);
    }
    
    public Long getTypeId() {
        return TYPE_ID;
    }
    
    public boolean isValid() {
        return super.isValid() && this.getUsed() == null;
    }
}
