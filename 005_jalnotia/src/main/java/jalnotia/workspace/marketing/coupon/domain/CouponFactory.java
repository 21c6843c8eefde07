package jalnotia.workspace.marketing.coupon.domain;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.products.domain.PriceRule;

/**
 * Factory pattern class for instantiating the different types of coupons.
 * 
 * <p>
 * A typical use case for this class would be:<br>
 * <code>CouponFactory factory = CouponFactory.REUSABLE_COUPON_FACTORY;<br>
 * Coupon coupon = factory.createCoupon("coupon code", "name", new PriceRule());</code>
 * </p>
 */
public class CouponFactory<T extends Coupon> {
	private static final Logger logger =
			Logger.getLogger(CouponFactory.class);
	/**
	 * Static fields initialize in textual order. This map must come before the constants and the
	 * static block that fills it, or addFactory would see null.
	 */
	private static final Map<Long, CouponFactory> factories =
		new HashMap<Long, CouponFactory>();

	public static final CouponFactory ONE_TIME_COUPON_FACTORY
			= new CouponFactory<OneTimeCoupon>(OneTimeCoupon.class);
	public static final CouponFactory REUSABLE_COUPON_FACTORY
			= new CouponFactory<ReusableCoupon>(ReusableCoupon.class);

	private Class<T> type;
	
	static {
		// Registration builds a throwaway coupon of each type to read its type ID.
		addFactory(ONE_TIME_COUPON_FACTORY);
		addFactory(REUSABLE_COUPON_FACTORY);
	}


	private CouponFactory(Class<T> type) {
		setType(type);
	}

	private static void addFactory(CouponFactory factory) {
		factories.put(factory.getTypeId(), factory);
	}

	/**
	 * Creates a new Coupon with the given parameters.
	 * 
	 * @param code The code of the new Coupon.
	 * @param name A short description of the Coupon.
	 * @param priceRule PriceRule that defines the Coupon's sum of discount.
	 * @return A new Coupon with the properties of this Factory and the given
	 * 		   parameters.
	 */
	public T createCoupon(String code, String name, PriceRule priceRule) {
		// getConstructor finds only a public constructor with exactly these parameters. Any
		// failure, including one thrown by the constructor, is wrapped in a RuntimeException.
		Class[] parameterTypes = { String.class, String.class,
								   PriceRule.class };
		Object[] initArgs = { code, name, priceRule };
		try {
			Constructor<T> couponConstructor =
					getType().getConstructor(parameterTypes);
				T coupon = couponConstructor.newInstance(initArgs);
				return coupon;
		}
		catch (Exception e) {
			String msg = "The Class failed to initialize new Instance: "
						 + getType();
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}
	}
	
	/**
	 * Returns the Factory that produces Coupons of the indicated type.
	 * @param typeId The type identifier returned by
	 * 		  {@link Coupon#getTypeId()}
	 * @return The factory that produces Coupons of the indicated type, or
	 * 		   null if there is none
	 */
	public static CouponFactory getFactory(Long typeId) {
		return factories.get(typeId);
	}

	public Class<T> getType()
	{
		return type;
	}

	public Long getTypeId() {
		// Each call builds a new coupon with empty code and name and a default PriceRule. Subclass
		// constructors must accept these values.
		return createCoupon("", "", new PriceRule()).getTypeId();
	}

	private void setType(Class<T> type)
	{
		this.type = type;
	}
}
