/*
 * Hibernate storage of visits, plus the shared time-period filter that the group visit and order
 * statistics DAOs also call. Queries use Criteria projections that group visits by a report-mode
 * property or by referer and count rows. The earliest visit time comes from an HQL min, and
 * deletions run as HQL bulk deletes.
 */
package jalnotia.workspace.statistics.data.hibernate;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.workspace.statistics.data.VisitDAO;
import jalnotia.workspace.statistics.domain.PopularityResult;
import jalnotia.workspace.statistics.domain.ReportMode;
import jalnotia.workspace.statistics.domain.SubPeriodResult;
import jalnotia.workspace.statistics.domain.Visit;

public class VisitHibernateDAO extends HibernateDAO<Visit> implements
        VisitDAO {
    
    public VisitHibernateDAO(Session session) {
        super(session, Visit.class);
    }
    
    /**
     * Every entity queried through this helper needs a time property. Start is inclusive and end
     * exclusive, so back-to-back periods never count a row twice; a missing bound adds no
     * restriction, and with neither bound all rows match.
     */
    protected static void addTimePeriodRestrictionToCriteria(Criteria c, TimePeriod period) {
        if (period.getStart() != null) {
            c.add(Restrictions.ge("time", period.getStart()));
        }
        if (period.getEnd() != null) {
            c.add(Restrictions.lt("time", period.getEnd()));
        }
    }

    public Date getEarliestTime() {
        // An aggregate min over an empty table yields null, so callers get null when no visit
        // exists.
        Date d = (Date) this.getSession().createQuery(
                "select min(v.time) from Visit v").uniqueResult();
        return d;
    }

    public List<SubPeriodResult> visits(TimePeriod period, ReportMode group) {

        Criteria c = getSession().createCriteria(Visit.class);

        addTimePeriodRestrictionToCriteria(c, period);

        // Counts visits per value of the ReportMode's grouping property; the aliases map onto
        // SubPeriodResult fields.
        c.setProjection(Projections.projectionList()
                .add(Projections.property(group.getGroupingProperty()),
                        "periodIndex")
                .add(Projections.rowCount(), "result")
                .add(Projections.groupProperty(group.getGroupingProperty())));

        c.setResultTransformer(new AliasToBeanResultTransformer(SubPeriodResult.class));

        List<SubPeriodResult> l = c.list();
        return l;

    }

    public PopularityResult referers(TimePeriod period, int maxResults) {

        Criteria c = getSession().createCriteria(Visit.class);

        addTimePeriodRestrictionToCriteria(c, period);

        String propertyName = "referer";
        // Ranks referer values by visit count, highest first, as raw Object[] rows passed to
        // PopularityResult with maxResults.
        c.setProjection(Projections.projectionList()
                .add(Projections.property(propertyName), "periodIndex")
                .add(Projections.rowCount(), "result")
                .add(Projections.groupProperty(propertyName)));

        c.addOrder(Order.desc("result"));

        List<Object[]> list = c.list();

        PopularityResult result = new PopularityResult(list, maxResults);

        return result;
    }

    @Override
    public int deleteAll() {
        String hqlDelete = "delete Visit";
        return this.getSession().createQuery( hqlDelete )
            .executeUpdate();
    }
    
    @Override
    public int deleteByPeriod(CustomTimePeriod period) {
      // Both bounds are required; the delete covers time from start inclusive to end exclusive.
      if (period.getStart() == null || period.getEnd() == null) {
        throw new IllegalStateException(
            "period should specify it's beginning and ending");
      } else {
        String hqlDelete = "delete Visit where time >= :start and time < :end";
        return this.getSession().createQuery( hqlDelete )
                .setDate( "start", period.getStart() )
                .setDate( "end", period.getEnd() )
                .executeUpdate();
      }
    }
  
}
