/*
 * Hibernate-backed data access for coupon groups. It looks up a group by its title or through the
 * coupon that points to it, and saves a group with an immediate flush so that database constraint
 * failures show up here. Every query runs on the Session given to the constructor, which the
 * HibernateDAO base class holds.
 */
package jalnotia.workspace.marketing.coupon.data.hibernate;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import jalnotia.data.DataIntegrityException;
import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.coupon.data.CouponGroupDAO;
import jalnotia.workspace.marketing.coupon.domain.CouponGroup;

public class CouponGroupHibernateDAO
extends HibernateDAO<CouponGroup>
implements CouponGroupDAO {
	private static final Logger logger = Logger.getLogger(CouponGroupHibernateDAO.class);


	public CouponGroupHibernateDAO(Session session) {
		super(session, CouponGroup.class);
	}

	@Override
	public CouponGroup load(String name)
	{
		// Matches the group's title against the given name; uniqueResult returns null when no
		// group matches and throws when several do.
		return (CouponGroup) getSession().
		createQuery("from CouponGroup where title = ?").
		setString(0, name).
		uniqueResult();
	}

	@Override
	public CouponGroup loadByCouponId(Long couponId)
	{
		// Reaches the group through the coupon's association, so the result is null when no coupon
		// has that id or the coupon has no group; a null couponId fails in longValue() before any
		// query runs.
		return (CouponGroup) getSession().
		createQuery("select coupon.group from Coupon as coupon where coupon.id = ?").
		setLong(0, couponId.longValue()).
		uniqueResult();
	}

	@Override
	public void save(CouponGroup group)
	{
		super.save(group);
		try
		{
			// Flushing right after the save forces the write now, so a violated constraint is
			// caught here and rethrown as DataIntegrityException rather than surfacing from a
			// later, unrelated flush.
			getSession().flush();
		}
		catch (ConstraintViolationException e)
		{
			String msg = "Session failed to save the CouponGroup, an integrity constraint was violated: "+ group;
			logger.error(msg);
			throw new DataIntegrityException(msg, e);
		}
	}
}
