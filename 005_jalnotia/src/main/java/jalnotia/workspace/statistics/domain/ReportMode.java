package jalnotia.workspace.statistics.domain;

import jalnotia.tools.statistics.TimePeriod;

/**
 * Available modes for statistic reports
 */
public enum ReportMode {
	/**
	 * The last value is the lowest index of the grouping property: hours start at 0, weeks and
	 * days at 1.
	 */
	YEAR_REPORT(0, "weekOfYear", 1), MONTH_REPORT(1, "dayOfMonth", 1), WEEK_SUMMARY(2, "dayOfWeek", 1), DAY_SUMMARY(3, "hourOfDay", 0);

	/** Numeric id for enum. */
	private int id;

	/** The property that these elements are grouped by. */
	private String groupingProperty;
	
	/** Value from which we count the array. */
	private int lowestValue;

	ReportMode(int id, String groupingProperty, int lowestValue) {
		this.id = id;
		this.groupingProperty = groupingProperty;
		this.lowestValue = lowestValue;
	}

	/**
	 * Gets the property name in HQL entity for that this report mode is grouped
	 * for. For example grouping could be done by day / week / month / year /
	 * etc.
	 */
	public String getGroupingProperty() {
		return this.groupingProperty;
	}
	
	/**
	 * Some places are counted beginning from 0, rest begins from 1.
	 * @return int
	 */
	public int getLowestValue() {
		return lowestValue;
	}

	/** Gets the numeric id for this reportmodes instance. */
	public int getId() {
		return id;
	}

	/**
	 * Gets new ReportMode by id number. Returns null if no mode was found by
	 * given id.
	 */
	public static ReportMode get(int id) {
		for (ReportMode i : ReportMode.values())
			if (i.getId() == id)
				return i;
		
		// Returns null for an unknown id, unlike PopularityMode.get which throws.
		return null;
	}
	
	/**
	 * Gets the number of sub periods in the report mode in given time period.
	 */
	public int getNumberOfSubPeriods(TimePeriod period) {
		// Day and week summaries have a fixed slot count; the other modes take theirs from the
		// period.
		if (this == ReportMode.DAY_SUMMARY)
			return 24;
		else if (this == ReportMode.WEEK_SUMMARY)
			// Always seven, because there are always seven days in a week
			// in HQL function dayOfWeek always starts from sunday (==1), so
			// there should be room for 7 entries.
			return 7;
		else
			return period.getNumberOfSubperiods();
	}
	
}
