package jalnotia.workspace.statistics.domain;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.statistics.data.GroupVisitDAO;
import jalnotia.workspace.statistics.data.OrderStatsDAO;
import jalnotia.workspace.statistics.data.VisitDAO;
import jalnotia.workspace.system.data.OptionDAO;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Gui manager for statistics. 
 *
 */
public class StatisticsManager {

	/** DAO required for accessing visit data. */ 
	private VisitDAO visitsDAO;
	
	/** Required for the country and language codes of the locale. */
	private OptionDAO optionDAO;
	
	/** The DAO that the statistics manager uses for accesing order stats. */
	private OrderStatsDAO orderStatsDAO;
	
	/** The DAO that is used for group visit data database calls. */
	private GroupVisitDAO groupVisitDAO;
	
	/** Cache the locale. */
	private transient Locale locale;
	
	/** Default constructor. */
	public StatisticsManager(WorkspaceDAOFactory daoFactory) {
		// All four DAOs are taken from the factory once, at construction.
		this.visitsDAO = daoFactory.getVisitDAO();
		this.optionDAO = daoFactory.getOptionDAO();
		this.orderStatsDAO = daoFactory.getOrderStatsDAO();
		this.groupVisitDAO = daoFactory.getGroupVisitDAO();
	}
	
	/** Gets the lang / country code and builds the locale. */
	public Locale getLocale() {
		// Built on first use and cached, so later changes to the country or language option are
		// not picked up. Being transient, it is rebuilt after deserialization.
		if (this.locale == null) {
			String countryCode = this.optionDAO.load("country_code").getValue();
			String languageCode = this.optionDAO.load("language_code").getValue();
			this.locale = new Locale(languageCode, countryCode);
		}
		return this.locale;
	}
	
	/**
	 * Reports a single visit to the database
	 * @param referer URL of the page from which came from
	 */
	public void reportVisit(String referer) {
		Visit real = new Visit(getLocale());
		real.setReferer(referer);
		visitsDAO.save(real);
	}

	/** Reports a single group visit to the database. */ 
	public void reportGroupVisit(String groupPath) {
		GroupVisit gv = new GroupVisit(getLocale());
		gv.setGroupPath(groupPath);
		groupVisitDAO.save(gv);
	}
	
	/**
	 * Reports a single order object to the database. One order may contain
	 * multiple products. Different amounts. etc.
	 */
	public void reportOrder(Order order) {
		// An order without baskets still gets one row, with empty names and zero quantity and sum.
		if(order.getBaskets().size() == 0) {
			OrderStats s = new OrderStats(getLocale(), order);
			s.setGroupPath("");
			s.setProductName("");
			s.setQuantity(0);
			s.setSum(0.0d);
			orderStatsDAO.save(s);
			return;		
		}
		
		// Only looked up when there are baskets to resolve group paths for.
		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
		
		// For each basket (= product that was ordered), put a single entry into the statistics
		for (Basket basket : order.getBaskets()) {
			String groupPath = "";
			// Group path stays empty when the basket has no group id or the group is not found.
			if (basket.getGroupId() != null) {
				ProductGroup group = pSession.loadGroup(basket.getGroupId());
				if (group != null)
					groupPath = group.getPath();
			}
			OrderStats s = new OrderStats(getLocale(), order);
			s.setGroupPath(groupPath);
			s.setProductName(basket.getProductName());
			s.setQuantity(basket.getQuantity());
			s.setSum(basket.getTotal());
			orderStatsDAO.save(s);
		}
	}
	
	/**
	 * Updates order stats. Deletes old information and replaces it with new
	 * @param order
	 */
	public void updateOrder(Order order) {
		// The delete must come first: rows saved before it would be removed with the old ones, as
		// both share the order id.
		wipeOut(order);
		reportOrder(order);
	}
	
	/** Deletes information on given order from the database. */
	public void wipeOut(Order order) {
		orderStatsDAO.deleteOrder(order.getId());
	}

	/** Gets the year of the earliest registered data on visits. */
	public int getEarliestYear() {
		Date d = visitsDAO.getEarliestTime();
		// With no recorded visits the current year is returned.
		if (d == null)
			d = new Date();
		return getCalendar(d).get(Calendar.YEAR);
	}
	
	/**
	 * Gets visits as an array where index corresponds to subperiod in which the
	 * visit was done in the database and content corresponds to the amount of
	 * visits in that subperiod
	 * @param period
	 * @param mode
	 * @return Array of visits
	 */
	public Number[] getVisits(TimePeriod period, ReportMode mode) {
		List<SubPeriodResult> visits = visitsDAO.visits(period, mode);
		
		// Return array of x value pairs
		Number[] results = toResults(period, mode, visits);
		
		return results;
	}
	
	/**
	 * Gets amounts of product orders.
	 * 
	 * @param period
	 * @param mode
	 * @return
	 */
	public Number[] getOrders(TimePeriod period, ReportMode mode) {
		List<SubPeriodResult> orders = orderStatsDAO.getOrders(period, mode);
		
		// Return array of x value pairs
		Number[] results = toResults(period, mode, orders);
		return results;
	}
	
	/**
	 * Gets amounts of ordered products.
	 * 
	 * @param period
	 * @param mode
	 * @return
	 */
	public Number[] getOrderedProducts(TimePeriod period, ReportMode mode) {
		List<SubPeriodResult> orders = orderStatsDAO.getOrderedProducts(period, mode);
		
		// Return array of x value pairs
		Number[] results = toResults(period, mode, orders);
		return results;
	}
	
	/**
	 * Gets sums of orders.
	 * 
	 * @param period
	 * @param mode
	 * @return
	 */
	public Number[] getSums(TimePeriod period, ReportMode mode) {
		List<SubPeriodResult> orders = orderStatsDAO.getOrderSums(period, mode);
		
		Number[] results = toResults(period, mode, orders);
		return results;
	}
	
	/**
	 * Gets number of visits in different subperiods
	 *
	 */
	public Number[] getVisitsSummary(TimePeriod period, ReportMode mode) {
		List<SubPeriodResult> visits = visitsDAO.visits(period, mode);
		
		Number[] results = toResults(period, mode, visits);
		return results;
	}
	
	/**
	 * Gets number of orders in different subperiods
	 *
	 */
	public Number[] getOrderSummary(TimePeriod period, ReportMode mode) {
		List<SubPeriodResult> orders = orderStatsDAO.getOrders(period, mode);
		
		Number[] results = toResults(period, mode, orders);
		return results;
	}
	
	/**
	 * Gets amounts of ordered products in different subperiods
	 *
	 */
	public Number[] getOrderedProductSummary(TimePeriod period, ReportMode mode) {
		List<SubPeriodResult> orders = orderStatsDAO.getOrderedProducts(period, mode);
		
		Number[] results = toResults(period, mode, orders);
		return results;
	}
	
	/**
	 * Gets order sums in different subperiods
	 *
	 */
	public Number[] getSumSummary(TimePeriod period, ReportMode mode) {
		List<SubPeriodResult> orders = orderStatsDAO.getOrderSums(period, mode);
		
		Number[] results = toResults(period, mode, orders);
		return results;
	}
	
	/**
	 * Gets the popularity stats. 
	 * @param period Period in which the popularity stats are gathered.
	 * @param pm The mode, whether to use referers, group orders, group visits or ordered products. 
	 * @param maxResults Max number of results. All that would exceed that value, are included in others group.
	 * @return PopularityResult
	 */
	public PopularityResult getPopularityStats(TimePeriod period, PopularityMode pm, int maxResults) {
		
		// Referrers:
		if (pm == PopularityMode.REFERER) {
			// Referers come from visit data; the other modes are read from order or group visit
			// stats.
			return visitsDAO.referers(period, maxResults);
		}
		
		// Delegate work to orderStatsDAO or groupVisitDAO ...
		if (pm == PopularityMode.GROUP_ORDER) return orderStatsDAO.orderedGroups(period, maxResults);
		else if (pm == PopularityMode.GROUP_VISIT) return groupVisitDAO.visitedGroups(period, maxResults);
		else if (pm == PopularityMode.ORDERED_PRODUCT) return orderStatsDAO.orderedProducts(period, maxResults);
		
		// Reached only for a null mode, since every constant is handled above.
		throw new IllegalStateException("Unknown popularitymode: " + pm);
	}
	
	/**
	 * Deletes all statistics information
	 * 
	 * @return Total number of deleted rows
	 */
	public int deleteAll() {
		int sum = 0;
		// Adds the row counts deleted from visits, order stats and group visits.
		sum += visitsDAO.deleteAll();
		sum += orderStatsDAO.deleteAll();
		sum += groupVisitDAO.deleteAll();
		return sum;
	}

	/**
	 * Deletes all statistics information in given period
	 * 
	 * @return Total number of deleted rows
	 */
	public int deleteByPeriod(CustomTimePeriod period) {
		int sum = 0;
		sum += visitsDAO.deleteByPeriod(period);
		sum += orderStatsDAO.deleteByPeriod(period);
		sum += groupVisitDAO.deleteByPeriod(period);
		return sum;
	}

	// Returns the calendar in locale settings.
	private Calendar getCalendar(Date time) {
		// Uses the configured locale rather than the JVM default.
		Calendar c = Calendar.getInstance(getLocale());
		c.setTime(time);
		return c;
	}

	/**
	 * 
	 * Converts list of subperiod-result pairs to array of results.
	 * 
	 * @param period The time period where the results were created from
	 * @param mode The reportmode used to create the result
	 * @param visits List of subperiod-result pairs
	 */
	private Number[] toResults(TimePeriod period, ReportMode mode, List<SubPeriodResult> visits) {
		// Set up array of results
		int subPeriods = mode.getNumberOfSubPeriods(period);
		
		// One slot per sub period, prefilled with 0 so periods without rows read as zero.
		Number[] results = new Number[subPeriods];
		Arrays.fill(results, 0);

		for (SubPeriodResult result : visits) {
			// Shifts one-based properties to zero-based slots: dayOfMonth 1 lands in slot 0, while
			// hourOfDay 0 stays at 0.
			int index = result.getPeriodIndex() - mode.getLowestValue();
			// Indexes past the last slot are logged and dropped rather than failing the whole
			// report.
			if (index < results.length) {
				// If two rows share an index, the later one wins; a null result replaces the
				// prefilled 0.
				results[index] = result.getResult();
			} else {
				Logger logger = Logger.getLogger(StatisticsManager.class);
				logger.error("TimePeriod index out of bounds: " + index + " in report mode " + mode.getGroupingProperty() + ". This could be a problem with timestamp information and metadata being out of sync.");
			}
		}
		
		return results;
	}
}
