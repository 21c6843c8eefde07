/*
 * Holds the criteria from the coupon filter form. Most criteria are stored in a lazily created
 * CouponPrototype and reached through delegating getters and setters, while group and used live on
 * the filter itself. A static table names the properties that can be sorted on and their default
 * direction; isOrderingPossible and isDefaultOrderingAscending both read it.
 */
package jalnotia.workspace.marketing.coupon.data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jalnotia.data.Filter;
import jalnotia.products.domain.PriceRule;
import jalnotia.util.DoubleRange;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponFactory;
import jalnotia.workspace.marketing.coupon.domain.CouponPrototype;

/**
 * This class is used to collect input information from the coupon filter form.
 */
public class CouponFilter extends Filter<Coupon> implements Serializable
{

	/**
	 * Every sortable property defaults to ascending. A property absent from this map cannot be
	 * ordered by.
	 */
	private static final Map<String, Boolean> defaultOrderingDirections = new HashMap<String, Boolean>();

	/**
	 * Kept here rather than in the prototype; a null used is stored as is.
	 */
	private String group;
	private CouponPrototype prototype;
	private Boolean used;

	static
	{
		defaultOrderingDirections.put("id", true);
		defaultOrderingDirections.put("g.title", true);
		defaultOrderingDirections.put("name", true);
		defaultOrderingDirections.put("code", true);
		defaultOrderingDirections.put("generated", true);
		defaultOrderingDirections.put("validUntil", true);
		defaultOrderingDirections.put("used", true);
		defaultOrderingDirections.put("given", true);
		defaultOrderingDirections.put("givenTo", true);
		defaultOrderingDirections.put("priceRule", true);
		defaultOrderingDirections.put("itemCode", true);
		defaultOrderingDirections.put("priceRange.min", true);
		defaultOrderingDirections.put("priceRange.max", true);
		defaultOrderingDirections.put("sumAfterActivate", true);
		defaultOrderingDirections.put("productCodesString", true);
	}

	/**
	 * Like the other delegating getters, this builds an empty prototype first if none exists yet.
	 */
	public String getCode()
	{
		return getPrototype().getCode();
	}

	public CouponFactory getFactory()
	{
		return getPrototype().getFactory();
	}

	public Date getGenerated()
	{
		return getPrototype().getGenerated();
	}

	public String getGivenTo()
	{
		return getPrototype().getGivenTo();
	}

	public String getGroup()
	{
		return group;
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
	
	public String getProductCodesString()
	{
		return getPrototype().getProductCodesString();
	}

	/**
	 * Created on first access, so every delegating getter and setter works on a new filter without
	 * any setup.
	 */
	private CouponPrototype getPrototype()
	{
		if (prototype == null)
		{
			prototype = new CouponPrototype();
		}
		return prototype;
	}
	
	public Double getSumAfterActivate()
	{
		return getPrototype().getSumAfterActivate();
	}

	public Date getValidUntil()
	{
		return getPrototype().getValidUntil();
	}

	@Override
	public boolean isDefaultOrderingAscending(String property)
	{
		// Unboxes the map value, so a property missing from the table throws NullPointerException;
		// check isOrderingPossible first.
		return defaultOrderingDirections.get(property).booleanValue();
	}

	public Boolean isGiven()
	{
		return getPrototype().isGiven();
	}

	@Override
	public boolean isOrderingPossible(String property)
	{
		// True only for the properties registered in the static block.
		return defaultOrderingDirections.containsKey(property);
	}

	public Boolean isUsed()
	{
		return used;
	}

	/**
	 * The setters write into the prototype, so a criterion set here is read back by the matching
	 * getter.
	 */
	public void setCode(String code)
	{
		getPrototype().setCode(code);
	}
	
	public void setFactory(CouponFactory factory)
	{
		getPrototype().setFactory(factory);
	}

	public void setGenerated(Date generated)
	{
		getPrototype().setGenerated(generated);
	}

	public void setGiven(Boolean given)
	{
		getPrototype().setGiven(given);
	}

	public void setGivenTo(String givenTo)
	{
		getPrototype().setGivenTo(givenTo);
	}

	public void setGroup(String group)
	{
		this.group = group;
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

	public void setPriceRule(PriceRule priceRule)
	{
		getPrototype().setPriceRule(priceRule);
	}
	
	public void setProductCodesString(String productCodes)
	{
		getPrototype().setProductCodesString(productCodes);
	}
	
	public void setSumAfterActivate(Double sum)
	{
		getPrototype().setSumAfterActivate(sum);
	}

	public void setUsed(Boolean used)
	{
		this.used = used;
	}

	public void setValidUntil(Date validUntil)
	{
		getPrototype().setValidUntil(validUntil);
	}

}
