/*
 * Holds a template of coupon settings (factory, name, price rule, item code, price range, product
 * codes, activation sum and expiry) and stamps out Coupon objects from it. createCoupon first
 * requires isConfigured, then asks the factory for a coupon with the supplied code and copies the
 * remaining settings onto it. Product codes can also be read and written as one comma-joined
 * string, so a single text field can carry the whole set. The code, generated, given and givenTo
 * fields are stored but createCoupon does not copy them.
 */
package jalnotia.workspace.marketing.coupon.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.products.domain.PriceRule;
import jalnotia.util.DoubleRange;
import jalnotia.util.Utils;

public class CouponPrototype implements Serializable {

    private static final Logger logger = Logger.getLogger(CouponPrototype.class);
    
    private String code;
    
    private CouponFactory factory;
    
    private Date generated;
    
    private Boolean given;
    
    private String givenTo;
    
    private String itemCode;
    
    private String name;
    
    private DoubleRange priceRange;
    
    private PriceRule priceRule;
    
    /**
     * Starts as an empty HashSet, so both string accessors work before any setter is called.
     */
    private Set<String> productCodes = new HashSet<String>();
    
    private Double sumAfterActivate;
    
    private Date validUntil;
    
    
    /**
     * The code argument, not this prototype's own code field, becomes the coupon code. When the
     * prototype is not configured it logs and throws IllegalStateException before the factory is
     * touched. Product codes are added one at a time through addProductCode instead of handing
     * this set to the coupon.
     */
    public Coupon createCoupon(String code) {
        if(!this.isConfigured()) {
            String msg = "Failed to create Coupon, some required parameters are not configured";
            logger.error(msg);
            throw new IllegalStateException(msg);
        }
        Coupon coupon = this.getFactory().createCoupon(code, this.getName(), this.getPriceRule());
        coupon.setItemCode(this.getItemCode());
        coupon.setPriceRange(this.getPriceRange());
        for(String productCode : this.getProductCodes()) {
            coupon.addProductCode(productCode);
        }
        coupon.setSumAfterActivate(this.getSumAfterActivate());
        coupon.setValidUntil(this.getValidUntil());
        return coupon;
    }
    
    public String getCode() {
        return code;
    }
    
    public CouponFactory getFactory() {
        return factory;
    }

    public Date getGenerated() {
        return generated;
    }

    public String getGivenTo() {
        return givenTo;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getName() {
        return name;
    }

    public DoubleRange getPriceRange() {
        return priceRange;
    }

    public PriceRule getPriceRule() {
        return priceRule;
    }

    public Set<String> getProductCodes() {
        return productCodes;
    }
    
    /**
     * A comma follows every code, including the last, so {A, B} gives "A,B," or "B,A," depending
     * on HashSet iteration order, and an empty set gives "".
     */
    public String getProductCodesString() {
        StringBuilder result = new StringBuilder();
        for(String productCode : this.getProductCodes()) {
            result.append(productCode);
            result.append(",");
        }
        return result.toString();
    }

    public Double getSumAfterActivate() {
        return sumAfterActivate;
    }
    
    public Date getValidUntil() {
        return validUntil;
    }
    
    /**
     * Only the three values that createCoupon passes to the factory are required; every other
     * setting may stay null.
     */
    public boolean isConfigured() {
        return this.getFactory() != null && this.getName() != null && this.getPriceRule() != null;
    }
    
    /**
     * Returns the Boolean wrapper, which is null until setGiven is called.
     */
    public Boolean isGiven() {
        return given;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFactory(CouponFactory factory) {
        this.factory = factory;
    }

    public void setGenerated(Date generated) {
        this.generated = generated;
    }

    public void setGiven(Boolean given) {
        this.given = given;
    }

    public void setGivenTo(String givenTo) {
        this.givenTo = givenTo;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceRange(DoubleRange priceRange) {
        this.priceRange = priceRange;
    }

    public void setPriceRule(PriceRule priceRule) {
        this.priceRule = priceRule;
    }

    /**
     * Stores the reference as given, so a later setProductCodesString clears and refills the
     * caller's set.
     */
    public void setProductCodes(Set<String> productCodes) {
        this.productCodes = productCodes;
    }

    /**
     * Pieces are trimmed, and blank ones are dropped, so " a, ,b " becomes {a, b}. Codes held
     * before the call are cleared first.
     */
    public void setProductCodesString(String productCodes) {
        this.productCodes.clear();
        for(String productCode : Utils.split(productCodes, ",")) {
            if(!productCode.trim().equals("")) {
                this.productCodes.add(productCode.trim());
            }
        }
    }

    public void setSumAfterActivate(Double sumAfterActivate) {
        this.sumAfterActivate = sumAfterActivate;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }
}
