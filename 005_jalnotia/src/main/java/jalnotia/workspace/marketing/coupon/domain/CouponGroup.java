package jalnotia.workspace.marketing.coupon.domain;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;

/**
 * A named group of coupons. Can be used for management and reporting
 * purposes.
 */
public class CouponGroup
extends AbstractIdentifiable
implements Iterable<Coupon>
{
	private static final Logger logger =
			Logger.getLogger(CouponGroup.class);
	
    // Persistent fields 
    private String title;
    private Set<Coupon> coupons;


	/**
	 * Starts with an empty set. The title stays null until set through the public constructor.
	 */
	protected CouponGroup()
	{
		setCoupons(new HashSet<Coupon>());
	}

	/**
	 * Main constructor.
	 *  
	 * @param title The title of the group.
	 */
	public CouponGroup(String title)
	{
		this();
		setTitle(title);
	}


	/**
	 * A coupon belongs to at most one group. Adding a coupon already in any group, this one
	 * included, throws IllegalArgumentException.
	 */
	public void addCoupon(Coupon coupon)
	{
		if (coupon.getGroup() == null)
		{
			coupons.add(coupon);
			coupon.setGroup(this);
		}
		else
		{
			String msg = "The Coupon already belongs to a CouponGroup";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Tries to locate a coupon with the given ID from those that belong to
	 * this group.
	 * @param couponId ID of the requested coupon.
	 * @return The requested coupon, or null if such was not found in this
	 * 		   group.
	 */
	public Coupon getCoupon(Long couponId)
	{
		for (Coupon coupon : getCoupons())
		{
			// Coupons not yet saved have no ID and never match. A null couponId matches nothing.
			if (coupon.getId() != null && coupon.getId().equals(couponId))
				return coupon;
		}
		return null;
	}

	private Set<Coupon> getCoupons()
	{
		return coupons;
	}

	/**
	 * The title of the Group.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns true if the group contains at least one Coupon.
	 */
	public boolean hasCoupons()
	{
		return !getCoupons().isEmpty();
	}

	public Iterator<Coupon> iterator()
	{
		// Read-only iteration: calling remove on this iterator throws
		// UnsupportedOperationException.
		return Collections.unmodifiableSet(getCoupons()).iterator();
	}

	public void removeCoupon(Coupon coupon)
	{
		// Group and coupon are compared by identity, not equals, so only the same instance is
		// removed.
		if (coupon.getGroup() == this)
		{
			for (Iterator<Coupon> i = coupons.iterator(); i.hasNext();)
			{
				Coupon curr = i.next();
				if (coupon == curr)
				{
					i.remove();
					coupon.setGroup(null);
				}
			}
		}
		else
		{
			String msg = "The Coupon to be removed does not belong to me: "
					+ coupon;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}

	private void setCoupons(Set<Coupon> coupons)
	{
		this.coupons = coupons;
	}

	private void setTitle(String title)
	{
		this.title = title;
	}
}
