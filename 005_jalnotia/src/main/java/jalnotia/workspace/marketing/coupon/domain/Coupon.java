package jalnotia.workspace.marketing.coupon.domain;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.orders.Basket;
import jalnotia.orders.BasketSummary;
import jalnotia.orders.NonPositiveBasketQuantityException;
import jalnotia.products.domain.PriceRule;
import jalnotia.util.DateUtils;
import jalnotia.util.DoubleRange;
import jalnotia.util.Utils;

/**
 * Abstract super class for specific types of Coupons.
 * 
 * <p>
 * To enable easy use of the {@link CouponFactory} class, all subclasses must
 * have a constructor with the same parameters as in
 * {@link Coupon#Coupon(String, String, PriceRule)}. The subclasses must also
 * define a unique type ID value (type Long), which is not the same as their
 * database ID.
 * </p>
 * <p>
 * What can a Coupon do:<br>
 * - generate a <code>Basket</code> as discount for a {@link BasketSummary}
 * </p>
 */
public abstract class Coupon
extends AbstractIdentifiable
{
	private static final Logger logger = Logger.getLogger(Coupon.class);

	// Identifying details
	private String code;
	private String name;
	private String itemCode;

	// Usage history
	private Date generated;
	private boolean given;
	private String givenTo;
	private Date used;
	private int usedCount;

	private CouponGroup group;
	private DoubleRange priceRange;
	private PriceRule priceRule;
	private Set<String> productCodes;
	private Double sumAfterActivate;
	private Date validUntil;
	

	/**
	 * generated gets today's date with the time cut off. An empty product set means the coupon
	 * applies to every product.
	 */
	protected Coupon()
	{
		setGenerated(DateUtils.truncateTime(new Date()));
		setGiven(false);
		setProductCodes(new HashSet<String>());
		setUsedCount(0);
	}

	/**
	 * Primary constructor. All subclasses must have an equivalent constructor.
	 * @param code Unique code of the Coupon.
	 * @param name Name for the Coupon.
	 * @param priceRule PriceRule of the discount that this Coupon gives.
	 */
	public Coupon(String code, String name, PriceRule priceRule)
	{
		this();
		setCode(code);
		setName(name);
		setPriceRule(priceRule);
	}


	/**
	 * Adds a product code to the set of applicable products.
	 * @param code Code of the Product that can be purchased with the
	 * 		  Coupon.
	 */
	protected void addProductCode(String code)
	{
		productCodes.add(code);
	}

	/**
	 * Unique coupon code.
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * Adds the returned <code>Basket</code>, or subtracts it's negative
	 * value, to the given <code>BasketSummary</code>.
	 * @param cart The basket summary on which the Coupon discount should be
	 * 		  added.
	 * @return The discount <code>Basket</code> from this Coupon, or null if 
	 * 		   the Coupon cannot be used for this basket.
	 */
	public Basket getDiscount(BasketSummary cart)
	{
		// Worked case: applicableSum 100 with a rule giving 80 yields a discount of -20. With
		// total 100 and sumAfterActivate 90, the discount is cut to -10, so the total stays 90.
		double total = cart.getTotal();
		// Check that this Coupon can be used for this purchase
		if (!isApplicable(total))
			return null;

		// Calculate the sum that the discount applies to
		double applicableSum;
		double applicableVAT;
		if (getProductCodes().isEmpty()) {
			applicableSum = total;
			applicableVAT = cart.getTotalVatSum();
		}
		else {
			applicableSum = 0;
			applicableVAT = 0;
			for (Basket basket: cart.getBaskets()) {
				// Item codes are trimmed before lookup because setProductCodesString stores
				// trimmed codes.
				if (getProductCodes().contains(basket.getItemCode().trim())) {
					applicableSum += basket.getTotal();
					applicableVAT += basket.getTotalVatSum();
				}
			}
		}
		// No matching products means no discount. This also stops the VAT rate below from dividing
		// 0 by 0.
		if (applicableSum == 0)
			return null;

		double discount = this.getPriceRule().applyRule(applicableSum)
				- applicableSum;
		// The clamp keeps the discount from exceeding the applicable sum, so a rule returning
		// below zero gives at most -applicableSum.
		if (discount < -applicableSum)
			discount = -applicableSum;
		// If Coupon has a sumAfterActivate limit, limit the discount so that
		// the resulting total does not fall below the given limit (a total
		// already below it gets no discount)
		if (getSumAfterActivate() != null
				&& total + discount  < getSumAfterActivate())
			discount = Math.min(0, getSumAfterActivate() - total);

		// VAT rate of the applicable sum, in percent
		double discountVATRate = 100*(applicableSum/(applicableSum-applicableVAT)-1);

		// Create the discount Basket and return it
		Basket result = new Basket();
		result.setItemCode(this.getItemCode());
		result.setProductName(this.getName());
		try {
			// Quantity 1 is positive, so this exception cannot occur.
			result.setQuantity(1);
		}
		catch (NonPositiveBasketQuantityException oneIsPositive) {}
		result.setPrice(discount);
		// Rate derived from the sums: applicableSum 124 with VAT 24 gives 100*(124/100-1) = 24
		// percent.
		result.setVat(discountVATRate);

		return result;
	}

	/**
	 * The date when the coupon was generated.
	 */
	public Date getGenerated()
	{
		return generated;
	}

	/**
	 * Person or customer upon whose behalf the coupon has been given.
	 */
	public String getGivenTo()
	{
		return givenTo;
	}

	/**
	 * If the Coupon has been added to a {@link CouponGroup}, returns the
	 * Coupon's separate group.
	 * @return <code>CouponGroup</code> of the coupon, or null.
	 */
	public CouponGroup getGroup()
	{
		return group;
	}

	/**
	 * Article number of the Coupon; defaults to the Coupon's ID.
	 */
	public String getItemCode()
	{
		// Before the coupon has an ID this still returns null. Once an ID exists, it is copied
		// into itemCode and kept there.
		if (itemCode == null && getId() != null)
			itemCode = getId().toString();
		return itemCode;
	}

	/**
	 * A short description of the coupon.
	 */
	public String getName()
	{
		return name;
	}

	public DoubleRange getPriceRange()
	{
		return priceRange;
	}

	public PriceRule getPriceRule()
	{
		return priceRule;
	}

	/**
	 * Returns the unmodifiable <code>Set</code> of products which can be
	 * purchased with this coupon. Returns an empty set if there are no
	 * product limits.
	 * @return Unmodifiable <code>Set</code> of product codes.
	 */
	public Set<String> getProductCodes()
	{
		// Changes go only through setProductCodes, setProductCodesString or addProductCode.
		return Collections.unmodifiableSet(productCodes);
	}

	/**
	 * Returns the product codes in one String, each code followed by a comma.
	 * @see jalnotia.util.Utils#split(String, String)
	 */
	public String getProductCodesString()
	{
		// Each code gets a trailing comma, e.g. {A, B} gives "A,B,". The order follows set
		// iteration and is not fixed.
		StringBuilder result = new StringBuilder();
		for (String productCode : getProductCodes())
		{
			result.append(productCode);
			result.append(",");
		}
		return result.toString();
	}
	
	/**
	 * If value is set, the discount is limited so that the Basket's
	 * resulting sum <b>after</b> the Coupon is activated is at least this
	 * many currency units.
	 */
	public Double getSumAfterActivate() {
		return sumAfterActivate;
	}

	/**
	 * Returns the Coupon's unique constant type identifier. The value is used
	 * e.g. by the {@link CouponFactory} when coupon types need to be
	 * differentiated.
	 */
	public abstract Long getTypeId();
	
	/**
	 * The date when the coupon was last activated i.e. when it was used in a
	 * shopping cart.
	 */
	public Date getUsed() {
		return used;
	}

	/**
	 * How many times this coupon has been used. 	
	 */
	public int getUsedCount() {
		return usedCount;
	}

	/**
	 * If set, the coupon can be used until the end of this date.
	 */
	public Date getValidUntil() {
		return validUntil;
	}

	/**
	 * Returns true if the Coupon can be used for a shopping cart with the given
	 * sum.
	 */
	public boolean isApplicable(double sum)
	{
		// A null price range accepts any sum.
		return isValid()
				&& (getPriceRange() == null || getPriceRange().isInRange(sum));
	}

	/**
	 * If true, the coupon has been actually given to the customer who shall
	 * be able to use it.
	 */
	public boolean isGiven() {
		return given;
	}

	/**
	 * Returns true if the Coupon is still valid (that is, if it no longer has
	 * a validUntil date which has already passed).
	 */
	public boolean isValid()
	{
		if (getValidUntil() != null)
		{
			// Both sides have no time part, so the coupon stays valid through the whole validUntil
			// day.
			return !DateUtils.truncateTime(new Date()).after(getValidUntil());
		}
		else
		{
			return true;
		}
	}

	/**
	 * Marks today's date as the moment the Coupon was used and increments
	 * the usage count.
	 */
	public void markUsage()
	{
		// Only the date is kept, so several uses on one day leave used unchanged but still raise
		// usedCount.
		setUsed(DateUtils.truncateTime(new Date()));
		setUsedCount(getUsedCount() + 1);
	}
	
	/**
	 * Null is rejected with a logged NullPointerException, and the field is left unchanged.
	 */
	private void setCode(String code)
	{
		if (code != null)
		{
			this.code = code;
		}
		else
		{
			String msg = "The Coupon's code cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
	}

	private void setGenerated(Date generated) {
		this.generated = generated;
	}

	public void setGiven(boolean given) {
		this.given = given;
	}

	public void setGivenTo(String givenTo) {
		this.givenTo = givenTo;
	}

	/**
	 * Protected so that CouponGroup sets it while adding or removing the coupon, keeping both
	 * sides of the link consistent.
	 */
	protected void setGroup(CouponGroup group) {
		this.group = group;
	}

	/**
	 * Set the itemCode for the coupon or set it to null if the coupon's ID
	 * should be used as the itemCode
	 */
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setName(String name)
	{
		if (name != null)
		{
			this.name = name;
		}
		else
		{
			String msg = "The Coupon's name cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
	}

	public void setPriceRange(DoubleRange priceRange) {
		this.priceRange = priceRange;
	}

	public void setPriceRule(PriceRule priceRule)
	{
		if (priceRule != null)
		{
			this.priceRule = priceRule;
		}
		else
		{
			String msg = "Coupon's PriceRule cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
	}

	/**
	 * The given set itself is stored, so later changes the caller makes to it show up in this
	 * coupon.
	 */
	public void setProductCodes(Set<String> productCodes)
	{
		if (productCodes != null)
		{
			this.productCodes = productCodes;
		}
		else
		{
			String msg = "Coupon's productCodes cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
	}

	/**
	 * Sets the product codes from one comma separated String, e.g.
	 * "asr-01-1,YaS-09-2" or
	 * "dss-01-321,asr-08-2,asd-65-1".
	 * @see jalnotia.util.Utils#split(String, String)
	 */
	protected void setProductCodesString(String productCodes) {
		// Existing codes are cleared first. Each piece is trimmed and blank pieces are skipped, so
		// " a, ,b" gives {a, b}.
		this.productCodes.clear();
		for (String productCode : Utils.split(productCodes, ","))
			if (!productCode.trim().equals(""))
				this.addProductCode(productCode.trim());
	}	

	public void setSumAfterActivate(Double sumAfterActivate) {
		this.sumAfterActivate = sumAfterActivate;
	}

	private void setUsed(Date used) {
		this.used = used;
	}

	private void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	public void setValidUntil(Date validUntil) {
		// The time part is dropped so isValid compares whole days. A 15:30 value becomes midnight
		// of the same day.
		if (validUntil != null
				&& !DateUtils.truncateTime(validUntil).equals(validUntil))
			this.validUntil = DateUtils.truncateTime(validUntil);
		else
			this.validUntil = validUntil;
	}

}
