/*
 * Declares coupon group persistence: lookup by title and lookup of the group that holds a given
 * coupon id.
 */
package jalnotia.workspace.marketing.coupon.data;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.coupon.domain.CouponGroup;

public interface CouponGroupDAO extends DAO<CouponGroup>
{

	public CouponGroup load(String title);
	
	public CouponGroup loadByCouponId(Long couponId);

}
