/*
 * Hibernate-backed data access for coupons. Filtered loads build a Criteria query from a
 * CouponFilter in createFilterCriteria, which joins each coupon's group under the alias g and adds
 * one restriction per non-null filter field; ordering then comes from the filter. The paged load
 * builds the same criteria twice, once as a distinct-id count to size the Page and once limited to
 * that page's rows. Saves and filtered deletes flush at once, so constraint violations become
 * DataIntegrityException.
 */
package jalnotia.workspace.marketing.coupon.data.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;

import jalnotia.data.DataIntegrityException;
import jalnotia.data.Filter;
import jalnotia.data.Page;
import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.coupon.data.CouponDAO;
import jalnotia.workspace.marketing.coupon.data.CouponFilter;
import jalnotia.workspace.marketing.coupon.domain.Coupon;

public class CouponHibernateDAO
extends HibernateDAO<Coupon>
implements CouponDAO {
	private static final Logger logger = Logger.getLogger(CouponHibernateDAO.class);


	public CouponHibernateDAO(Session session) {
		super(session, Coupon.class);
	}

    /**
     * Adds exactly one ordering, ascending or descending, on the property the filter names.
     */
    private void configureCriteriaOrdering(Filter<Coupon> filter,
            Criteria criteria) {
        if (filter.isOrderAscending()) {
            criteria.addOrder(Order.asc(filter.getOrderProperty()));
        } else {
            criteria.addOrder(Order.desc(filter.getOrderProperty()));
        }
    }

    /**
     * Because of this cast, any Filter passed to the load methods must be a CouponFilter, or a
     * ClassCastException is thrown.
     */
    private Criteria createFilterCriteria(Filter<Coupon> aFilter) {
        CouponFilter filter = (CouponFilter) aFilter;

        Criteria criteria;

        // When the filter names a CouponFactory, only that factory's coupon class is queried;
        // otherwise the query uses the Coupon type given to the constructor.
        if (filter.getFactory() != null) {
            criteria = getSession().createCriteria(filter.getFactory().getType());
        }
        else {
            criteria = getSession().createCriteria(getType());
        }

        // The alias is created on every query so the group-title restriction can use g.title;
        // since Criteria aliases default to an inner join, coupons without a group are not
        // returned.
        criteria.createAlias("group", "g");

        if (filter.getCode() != null) {
            // Text fields such as code match as substrings: code "AB" becomes the pattern %AB% and
            // matches "XABY". Name and group title below match exactly.
            criteria.add(Restrictions.like("code", "%"+filter.getCode()+"%"));
        }
        if (filter.getGenerated() != null) {
            criteria.add(Restrictions.eq("generated", filter.getGenerated()));
        }
        if (filter.isGiven() != null) {
            criteria.add(Restrictions.eq("given", filter.isGiven()));
        }
        if (filter.getGivenTo() != null) {
            criteria.add(Restrictions.like("givenTo", "%"+filter.getGivenTo()+"%"));
        }
        if (filter.getGroup() != null) {
            criteria.add(Restrictions.eq("g.title", filter.getGroup()));
        }
        if (filter.getItemCode() != null) {
            criteria.add(Restrictions.like("itemCode", "%"+filter.getItemCode()+"%"));
        }
        if (filter.getName() != null) {
            criteria.add(Restrictions.eq("name", filter.getName()));
        }
        // Each price limit is compared for equality with the stored range end, not tested for
        // containment.
        if (filter.getPriceRange() != null) {
            if (filter.getPriceRange().getMin() != null) {
                criteria.add(Restrictions.eq("priceRange.min", filter.getPriceRange().getMin()));
            }
            if (filter.getPriceRange().getMax() != null) {
                criteria.add(Restrictions.eq("priceRange.max", filter.getPriceRange().getMax()));
            }
        }
        if (filter.getPriceRule() != null) {
            criteria.add(Restrictions.eq("priceRule", filter.getPriceRule()));
        }
        // An empty product code string adds no restriction, while an empty value in the other
        // substring fields still yields the pattern %%.
        if (filter.getProductCodesString() != null && !filter.getProductCodesString().equals(""))
        {
            criteria.add(Restrictions.like("productCodesString", "%" + filter.getProductCodesString() + "%"));
        }
        if (filter.getSumAfterActivate() != null) {
            criteria.add(Restrictions.eq("sumAfterActivate", filter.getSumAfterActivate()));
        }
        // Usage is judged by whether the used date is set: true selects coupons with a date, false
        // those without one.
        if (filter.isUsed() != null) {
            if (filter.isUsed())
            	criteria.add(Restrictions.isNotNull("used"));
            else
                criteria.add(Restrictions.isNull("used"));
        }
        if (filter.getValidUntil() != null) {
            criteria.add(Restrictions.eq("validUntil", filter.getValidUntil()));
        }

        return criteria;
    }

	@Override
	public void delete(CouponFilter filter)
	{
		// Coupons are deleted and flushed one at a time, so a constraint failure stops the loop
		// after earlier coupons were already deleted, and the message names the failing coupon.
		for (Coupon coupon : load(filter))
		{
			delete(coupon);
			try
			{
				getSession().flush();
			}
			catch (ConstraintViolationException e)
			{
				String msg = "Session failed to delete the Coupon, an integrity constraint was violated: "+ coupon;
				logger.error(msg);
				throw new DataIntegrityException(msg, e);
			}
		}
	}


	@Override
	public List<Coupon> load(Filter<Coupon> filter) {
        Criteria criteria = createFilterCriteria(filter);
        configureCriteriaOrdering(filter, criteria);

        return criteria.list();
	}

    /**
     * Counting and fetching use two separately built criteria because setProjection changes what a
     * query returns.
     */
    public Page<Coupon> load(Filter<Coupon> filter, int pageSize, int pageIndex) {
        Criteria criteria = createFilterCriteria(filter);
        Criteria sizeProjection = createFilterCriteria(filter);

        sizeProjection.setProjection(Projections.countDistinct("id"));
        int wholeSize = 0;

        // The count can come back as several rows, which are added together; for example, rows of
        // 3 and 4 give a Page total of 7.
        for (Integer subTypeSize: (List<Integer>) sizeProjection.list()) {
            wholeSize += subTypeSize;
        }

        // The Page is built from the total, page size and index, and its first index and page size
        // then bound the rows fetched below.
        Page<Coupon> page = new Page<Coupon>(wholeSize, pageSize, pageIndex);
        configureCriteriaOrdering(filter, criteria);
        criteria.setFirstResult(page.getFirstIndex());
        criteria.setMaxResults(page.getPageSize());
        page.setObjects(criteria.list());

        return page;
    }

	@Override
	public Coupon load(String code)
	{
		// Codes are matched exactly; the result is null when no coupon matches, and uniqueResult
		// throws when several do.
		return (Coupon) getSession().
		createQuery("from Coupon as coupon where coupon.code = ?").
		setString(0, code).
		uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> loadCouponNames()
	{
		// GROUP BY name returns each distinct coupon name once.
		return (List<String>) getSession().
		createQuery("select name from Coupon GROUP BY name").
		list();
	}

	@Override
	public void save(Coupon coupon)
	{
		super.save(coupon);
		try
		{
			// The immediate flush turns a constraint violation into DataIntegrityException at the
			// point of saving.
			getSession().flush();
		}
		catch (ConstraintViolationException e)
		{
			String msg = "Session failed to save the Coupon, an integrity constraint was violated: "+ coupon;
			logger.error(msg);
			throw new DataIntegrityException(msg, e);
		}
	}
}
