/*
 * Builds a batch of coupons that share the same settings but each get a freshly generated random
 * code. Settings go to two delegates: the code amount, length, character set and reserved codes go
 * to a RandomCodeGenerator, and the coupon properties go to a lazily created CouponPrototype that
 * turns each code into a coupon. createCoupons refuses to run until both delegates report
 * themselves configured.
 */
package jalnotia.workspace.marketing.coupon.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.products.domain.PriceRule;
import jalnotia.util.DoubleRange;
import jalnotia.util.RandomCodeGenerator;

/**
 * Generates {@link Coupon}s with a set of given parameters.
 */
public class CouponGenerator implements Serializable
{
	private static final Logger logger =
			Logger.getLogger(CouponGenerator.class);

	private RandomCodeGenerator codeGenerator;
	private CouponPrototype prototype;
	
	
	public CouponGenerator()
	{
		// Presets the character set and an 8-character word length; setCodeCharacterSet and
		// setCodeLength can replace both before generation.
		codeGenerator = new RandomCodeGenerator();
		// The default character set leaves out e.g. '0', 'I' and 'O'
		codeGenerator.setCharacterSet("123456789ABCDEFGHJKLMNPQRSTUV");
		// Default code length
		codeGenerator.setWordLength(8);
	}


	public void addReservedCode(String code)
	{
		getCodeGenerator().addReservedWord(code);
	}
	
	/**
	 * Generates a set of <code>Coupon</code>s.
	 * @return A set of <code>Coupons</code> with codes generated from the
	 * 		   configured parameters.
	 * @throws IllegalStateException If <code>CouponGenerator</code> is not
	 * 		   configured.
	 */
	public List<Coupon> createCoupons()
	{
		// Checking both delegates first means a half-configured generator fails with
		// IllegalStateException before any code is generated.
		if (!isConfigured())
		{
			String msg = "Failed to create Coupon, " +
					"some required parameters are not configured";
			logger.error(msg);
			throw new IllegalStateException(msg);
		}
		List<Coupon> result = new LinkedList<Coupon>();
		// Creates one coupon per generated code, in the generator's order; nothing here saves the
		// coupons.
		for (String code : getCodeGenerator().generateCodes())
		{
			result.add(getPrototype().createCoupon(code));
		}
		return result;
	}
	
    public int getCodeAmount()
	{
		return getCodeGenerator().getAmount();
	}

    public String getCodeCharacterSet()
	{
    	return getCodeGenerator().getCharacterSetString();
	}
    
	public CouponFactory getFactory()
	{
		return getPrototype().getFactory();
	}

	private RandomCodeGenerator getCodeGenerator()
	{
		return codeGenerator;
	}

	public int getCodeLength()
	{
		return getCodeGenerator().getWordLength();
	}
	
	public String getItemCode()
	{
		return getPrototype().getItemCode();
	}

	public String getName()
	{
		return getPrototype().getName();
	}

	public DoubleRange getPriceRange()
	{
		return getPrototype().getPriceRange();
	}

	public PriceRule getPriceRule()
	{
		return getPrototype().getPriceRule();
	}

	public Set<String> getProductCodes()
	{
		return getPrototype().getProductCodes();
	}

	/**
	 * Created on first access, so every getter and setter here works on the same prototype, and
	 * getters called before any setter return the prototype's initial values.
	 */
	private CouponPrototype getPrototype()
	{
		if (prototype == null)
		{
			prototype = new CouponPrototype();
		}
		return prototype;
	}
	
	/**
	 * Returns the requirement limit for minimum sum after activation of the
	 * Coupons.
	 */
	public Double getSumAfterActivate() {
		return getPrototype().getSumAfterActivate();
	}

	public Date getValidUntil() {
		return getPrototype().getValidUntil();
	}

	public boolean isConfigured()
	{
		// Both parts must be ready; the prototype's own check decides which coupon properties are
		// required.
		return getCodeGenerator().isConfigured() && getPrototype().isConfigured();
	}

	public void setCodeAmount(int amount)
	{
		getCodeGenerator().setAmount(amount);
	}
	
	public void setCodeCharacterSet(String characterSetString)
	{
		getCodeGenerator().setCharacterSet(characterSetString);
	}
	
	public void setFactory(CouponFactory factory)
	{
		getPrototype().setFactory(factory);
	}
	
	public void setCodeLength(int length)
	{
		getCodeGenerator().setWordLength(length);
	}
	
	public void setItemCode(String itemCode)
	{
		getPrototype().setItemCode(itemCode);
	}
	
	public void setName(String name)
	{
		getPrototype().setName(name);
	}

	public void setPriceRange(DoubleRange priceRange)
	{
		getPrototype().setPriceRange(priceRange);
	}

	public void setPriceRule(PriceRule rule)
	{
		getPrototype().setPriceRule(rule);
	}

	public void setProductCodes(Set<String> productCodes)
	{
		getPrototype().setProductCodes(productCodes);
	}
	
	public void setSumAfterActivate(Double sumAfterActivate) {
		getPrototype().setSumAfterActivate(sumAfterActivate);
	}

	public void setValidUntil(Date validUntil) {
		getPrototype().setValidUntil(validUntil);
	}
}
