/*
 * Hibernate storage of group visits: a Criteria query ranks group paths by visit count within a
 * period, and HQL bulk deletes remove rows by period or all rows.
 */
package jalnotia.workspace.statistics.data.hibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.workspace.statistics.data.GroupVisitDAO;
import jalnotia.workspace.statistics.domain.GroupVisit;
import jalnotia.workspace.statistics.domain.PopularityResult;

public class GroupVisitHibernateDAO extends HibernateDAO<GroupVisit>
        implements GroupVisitDAO {

  public GroupVisitHibernateDAO(Session session) {
    super(session, GroupVisit.class);
  }

  public PopularityResult visitedGroups(TimePeriod period, int maxResults) {

    Criteria c = getSession().createCriteria(GroupVisit.class);

    // Filters on the time property, with start inclusive and end exclusive; a null bound is left
    // open.
    VisitHibernateDAO.addTimePeriodRestrictionToCriteria(c, period);

    String propertyName = "groupPath";
    // Each row holds the group path, its row count and the grouped path again, as an Object[]
    // since no result transformer is set.
    c.setProjection(Projections.projectionList()
        .add(Projections.property(propertyName), "periodIndex")
        .add(Projections.rowCount(), "result")
        .add(Projections.groupProperty(propertyName)));

    // Highest count comes first, so PopularityResult receives the most visited groups first, along
    // with maxResults.
    c.addOrder(Order.desc("result"));

    List<Object[]> list = c.list();

    PopularityResult result = new PopularityResult(list, maxResults);

    return result;
  }

  @Override
  public int deleteAll() {
    String hqlDelete = "delete GroupVisit";
    return this.getSession().createQuery( hqlDelete )
        .executeUpdate();
  }

  @Override
  public int deleteByPeriod(CustomTimePeriod period) {
    // Unlike the query filter, deletion refuses open-ended periods.
    if (period.getStart() == null || period.getEnd() == null) {
      throw new IllegalStateException(
          "period should specify it's beginning and ending");
    } else {
      String hqlDelete = "delete GroupVisit where time >= :start and time < :end";
      return this.getSession().createQuery( hqlDelete )
          .setDate( "start", period.getStart() )
          .setDate( "end", period.getEnd() )
          .executeUpdate();
    }
  }

}
