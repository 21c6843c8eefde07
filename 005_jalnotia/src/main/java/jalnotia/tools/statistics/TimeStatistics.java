package jalnotia.tools.statistics;

/**
 * String keys naming the time dimensions: date, week, day of month, day of week and hour of day.
 */
public interface TimeStatistics
{
   public static final String DATE = "Date";
   public static final String WEEK = "Week";
   public static final String DAY_OF_MONTH = "DayOfMonth";
   public static final String DAY_OF_WEEK = "DayOfWeek";
   public static final String HOUR_OF_DAY = "HourOfDay";
}
