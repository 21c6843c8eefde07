/*
 * Declares the coupon persistence operations beyond the generic DAO: bulk delete by filter,
 * filtered and paged loading, lookup by code, and the list of coupon names.
 */
package jalnotia.workspace.marketing.coupon.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.data.Filter;
import jalnotia.data.Page;
import jalnotia.workspace.marketing.coupon.domain.Coupon;

/**
 * DAO interface for loading and deleting <code>Coupon</code> instances.
 */
public interface CouponDAO extends DAO<Coupon>
{

	public void delete(CouponFilter filter);

	public List<Coupon> load(Filter<Coupon> filter);

	/**
	 * currentPage and numPerPage choose one slice of the filtered result.
	 */
	public Page<Coupon> load(Filter<Coupon> filter, int currentPage, int numPerPage);

	public Coupon load(String code);

	public List<String> loadCouponNames();
	
}
