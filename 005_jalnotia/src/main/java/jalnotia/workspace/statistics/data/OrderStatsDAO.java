/*
 * Declares storage access for order statistics: per-sub-period order counts, ordered quantities
 * and sums grouped by a report mode, rankings of groups and products, and deletion by order, by
 * period or of everything.
 */
package jalnotia.workspace.statistics.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.workspace.statistics.domain.OrderStats;
import jalnotia.workspace.statistics.domain.PopularityResult;
import jalnotia.workspace.statistics.domain.ReportMode;
import jalnotia.workspace.statistics.domain.SubPeriodResult;

public interface OrderStatsDAO extends DAO<OrderStats> {

    List<SubPeriodResult> getOrders(TimePeriod period, ReportMode mode);
    List<SubPeriodResult> getOrderedProducts(TimePeriod period, ReportMode mode);
    List<SubPeriodResult> getOrderSums(TimePeriod period, ReportMode group);
    PopularityResult orderedGroups(TimePeriod period, int results);
    PopularityResult orderedProducts(TimePeriod period, int results);
    /**
     * Removes all statistics rows of one order and returns nothing.
     */
    void deleteOrder(Long orderId);
    int deleteByPeriod(CustomTimePeriod period);
    int deleteAll();

}
