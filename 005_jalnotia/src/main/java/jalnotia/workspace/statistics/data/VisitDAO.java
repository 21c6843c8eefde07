/*
 * Declares storage access for visit records: visit counts per sub-period grouped by a report mode,
 * a referer ranking, the earliest visit time and bulk deletion.
 */
package jalnotia.workspace.statistics.data;

import java.util.Date;
import java.util.List;

import jalnotia.data.DAO;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.workspace.statistics.domain.PopularityResult;
import jalnotia.workspace.statistics.domain.ReportMode;
import jalnotia.workspace.statistics.domain.SubPeriodResult;
import jalnotia.workspace.statistics.domain.Visit;

public interface VisitDAO extends DAO<Visit> {
    
    List<SubPeriodResult> visits(TimePeriod period, ReportMode group);
    PopularityResult referers(TimePeriod period, int maxResults);
    /**
     * Returns the time of the earliest recorded visit.
     */
    Date getEarliestTime();
    /**
     * The Hibernate implementation needs both ends of the period to be set.
     */
    int deleteByPeriod(CustomTimePeriod period);
    int deleteAll();

}
