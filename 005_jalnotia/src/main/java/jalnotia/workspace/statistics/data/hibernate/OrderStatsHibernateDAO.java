/*
 * Hibernate storage of order statistics rows. The three per-sub-period reports group rows by the
 * property their ReportMode names and map each group onto a SubPeriodResult. They differ only in
 * the aggregate: distinct order ids, summed quantity or summed sum. The two rankings group by
 * group path or product name, sum quantity and hand the rows, highest first, to PopularityResult.
 * Period filtering for queries uses the time property through the VisitHibernateDAO helper, while
 * deletion by period filters on modified.
 */
package jalnotia.workspace.statistics.data.hibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.AliasToBeanResultTransformer;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.workspace.statistics.data.OrderStatsDAO;
import jalnotia.workspace.statistics.domain.OrderStats;
import jalnotia.workspace.statistics.domain.PopularityResult;
import jalnotia.workspace.statistics.domain.ReportMode;
import jalnotia.workspace.statistics.domain.SubPeriodResult;

public class OrderStatsHibernateDAO extends HibernateDAO<OrderStats>
        implements OrderStatsDAO {

    public OrderStatsHibernateDAO(Session session) {
        super(session, OrderStats.class);
    }

    @Override
    public List<SubPeriodResult> getOrders(TimePeriod period, ReportMode group) {

        Criteria c = getSession().createCriteria(OrderStats.class);

        // countDistinct counts an order once per sub-period even if its id appears on several
        // rows; three rows of one order in the same sub-period give 1. The aliases periodIndex and
        // result name the SubPeriodResult properties the transformer fills.
        c.setProjection(Projections.projectionList()
                .add(Projections.property(group.getGroupingProperty()),
                        "periodIndex")
                .add(Projections.countDistinct("orderId"), "result")
                .add(Projections.groupProperty(group.getGroupingProperty())));

        VisitHibernateDAO.addTimePeriodRestrictionToCriteria(c, period);

        c.setResultTransformer(new AliasToBeanResultTransformer(SubPeriodResult.class));

        return c.list();
    }

    @Override
    public List<SubPeriodResult> getOrderSums(TimePeriod period, ReportMode group) {

        Criteria c = getSession().createCriteria(OrderStats.class);

        // Adds up the sum property of every row in each sub-period, so an order with several rows
        // contributes each of its row sums.
        c.setProjection(Projections.projectionList()
                .add(Projections.property(group.getGroupingProperty()),
                        "periodIndex")
                .add(Projections.sum("sum"), "result")
                .add(Projections.groupProperty(group.getGroupingProperty())));

        VisitHibernateDAO.addTimePeriodRestrictionToCriteria(c, period);

        c.setResultTransformer(new AliasToBeanResultTransformer(SubPeriodResult.class));

        return c.list();
    }

    @Override
    public List<SubPeriodResult> getOrderedProducts(TimePeriod period, ReportMode group) {

        Criteria c = getSession().createCriteria(OrderStats.class);

        // Totals quantity rather than counting rows, so rows with quantities 2 and 3 in one
        // sub-period give 5.
        c.setProjection(Projections.projectionList()
                .add(Projections.property(group.getGroupingProperty()),
                        "periodIndex")
                .add(Projections.sum("quantity"), "result")
                .add(Projections.groupProperty(group.getGroupingProperty())));

        VisitHibernateDAO.addTimePeriodRestrictionToCriteria(c, period);

        c.setResultTransformer(new AliasToBeanResultTransformer(SubPeriodResult.class));

        return c.list();
    }

	public PopularityResult orderedGroups(TimePeriod period, int maxResults) {

		Criteria c = getSession().createCriteria(OrderStats.class);

        VisitHibernateDAO.addTimePeriodRestrictionToCriteria(c, period);

        String propertyName = "groupPath";
		// Ranks group paths by units ordered, not by number of orders: two rows of quantity 5 and
		// 1 in one group score 6.
		c.setProjection(Projections.projectionList()
                .add(Projections.property(propertyName), "periodIndex")
                .add(Projections.sum("quantity"), "result")
                .add(Projections.groupProperty(propertyName)));

		c.addOrder(Order.desc("result"));

		// No result transformer is set, so rows are raw Object[] of path, total and path again,
		// highest total first.
		List<Object[]> list = c.list();

		PopularityResult result = new PopularityResult(list, maxResults);

		return result;
    }

	public PopularityResult orderedProducts(TimePeriod period, int maxResults) {

		Criteria c = getSession().createCriteria(OrderStats.class);

        VisitHibernateDAO.addTimePeriodRestrictionToCriteria(c, period);

        String propertyName = "productName";
		// The same ranking keyed by product name, so products sharing a name are merged into one
		// entry.
		c.setProjection(Projections.projectionList()
                .add(Projections.property(propertyName), "periodIndex")
                .add(Projections.sum("quantity"), "result")
                .add(Projections.groupProperty(propertyName)));

		c.addOrder(Order.desc("result"));

		List<Object[]> list = c.list();

		PopularityResult result = new PopularityResult(list, maxResults);

		return result;
    }

    /**
     * Delete the statistics of the order from the DB
     */
    public void deleteOrder(final Long orderId) {
    	// orderId must not be null, since it is unboxed; the number of deleted rows is discarded.
    	String hqlDelete = "delete OrderStats where orderId = :orderId";
    	this.getSession().createQuery( hqlDelete )
    	    .setLong( "orderId", orderId.longValue() )
    	    .executeUpdate();
    }

    @Override
    public int deleteAll() {
        String hqlDelete = "delete OrderStats";
        return this.getSession().createQuery( hqlDelete )
            .executeUpdate();
    }
    
    @Override
    public int deleteByPeriod(CustomTimePeriod period) {
      // Both bounds are required here, although the query filter accepts open-ended periods.
      if (period.getStart() == null || period.getEnd() == null) {
        throw new IllegalStateException(
            "period should specify it's beginning and ending");
      } else {
        String hqlDelete = "delete OrderStats where modified >= :start and modified < :end";
        return this.getSession().createQuery( hqlDelete )
                .setDate( "start", period.getStart() )
                .setDate( "end", period.getEnd() )
                .executeUpdate();
      }
    }
}
