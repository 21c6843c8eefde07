/*
 * Service facade over the coupon DAO and the coupon-group DAO. The constructor takes both from the
 * supplied WorkspaceDAOFactory once, and each public method forwards a single call to one of them
 * without extra logic. Lookups by id, code, name or coupon id therefore report missing rows
 * exactly as the DAO does.
 */
package jalnotia.workspace.marketing.coupon.domain;

import java.util.List;

import jalnotia.data.Page;
import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.marketing.coupon.data.CouponDAO;
import jalnotia.workspace.marketing.coupon.data.CouponFilter;
import jalnotia.workspace.marketing.coupon.data.CouponGroupDAO;

/**
 * Manages Coupons and CouponGroups through their DAOs.
 */
public class CouponManager
{
	private CouponDAO couponDAO;
	private CouponGroupDAO groupDAO;
	
	
	/**
	 * Both DAOs are fetched when the manager is built and kept for its whole lifetime.
	 */
	public CouponManager(WorkspaceDAOFactory factory)
	{
		setCouponDAO(factory.getCouponDAO());
		setGroupDAO(factory.getCouponGroupDAO());
	}


	public void delete(CouponGroup group) {
		getGroupDAO().delete(group);
	}

	/**
	 * Deletes every coupon matching the filter; the Hibernate DAO in this package flushes after
	 * each single deletion.
	 */
	public void delete(CouponFilter filter) {
		getCouponDAO().delete(filter);
	}

	public Coupon getCoupon(Long id) {
		return getCouponDAO().load(id);
	}

	public Coupon getCoupon(String code) {
		return getCouponDAO().load(code);
	}

	private CouponDAO getCouponDAO() {
		return couponDAO;
	}
	
	public List<String> getCouponNames() {
		return getCouponDAO().loadCouponNames();
	}

	public List<Coupon> getCoupons(CouponFilter filter) {
		return getCouponDAO().load(filter);
	}

	/**
	 * The page size and index go to the DAO unchanged, and the DAO counts all matches before
	 * fetching the requested page.
	 */
	public Page<Coupon> getCoupons(CouponFilter filter, int pageSize,
			int pageIndex) {
		return getCouponDAO().load(filter, pageSize, pageIndex);
	}

	public CouponGroup getGroup(Long id) {
		return getGroupDAO().load(id);
	}

	public CouponGroup getGroup(String name) {
		return getGroupDAO().load(name);
	}

	public CouponGroup getGroupByCouponId(Long id) {
		return getGroupDAO().loadByCouponId(id);
	}

	private CouponGroupDAO getGroupDAO() {
		return groupDAO;
	}

	public List<CouponGroup> getGroups() {
		return getGroupDAO().load();
	}

	public void save(CouponGroup group) {
		getGroupDAO().save(group);
	}

	private void setCouponDAO(CouponDAO dao)
	{
		this.couponDAO = dao;
	}

	private void setGroupDAO(CouponGroupDAO dao)
	{
		this.groupDAO = dao;
	}
}
