/*
 * Declares storage access for group visit records: a ranking of the most visited groups within a
 * time period, and bulk deletion by period or of all records.
 */
package jalnotia.workspace.statistics.data;

import jalnotia.data.DAO;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.workspace.statistics.domain.GroupVisit;
import jalnotia.workspace.statistics.domain.PopularityResult;

public interface GroupVisitDAO extends DAO<GroupVisit> {

    PopularityResult visitedGroups(TimePeriod period, int results);

    int deleteByPeriod(CustomTimePeriod period);

    int deleteAll();

}
