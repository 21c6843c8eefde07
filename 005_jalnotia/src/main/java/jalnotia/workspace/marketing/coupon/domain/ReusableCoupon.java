/*
 * A coupon with type id 1 that adds nothing beyond reporting that id, so its validity rests
 * entirely on Coupon.isValid.
 */
package jalnotia.workspace.marketing.coupon.domain;

import jalnotia.products.domain.PriceRule;

public class ReusableCoupon extends Coupon {
    
    public static final Long TYPE_ID = 1L;
    
    protected ReusableCoupon() {
    }
    
    public ReusableCoupon(String code, String name, PriceRule priceRule) {
        super(code, name, priceRule);
    }
    
    public Long getTypeId() {
        return TYPE_ID;
    }
}
