/*
 * Spans a year by week bounds: from Monday of week 1 of the year to Monday of week 1 of the next,
 * with the year's number of weeks as sub-periods, all under the given locale's week rules.
 */
package jalnotia.tools.statistics;

import java.util.Calendar;
import java.util.Locale;

public class YearTimePeriod extends TimePeriod
{
   public YearTimePeriod(int year, Locale locale)
   {
		this.start = Calendar.getInstance();
		// Only the locale-specific instance is kept; its first day of the week and minimal days
		// decide where week 1 begins.
		this.start = Calendar.getInstance(locale);
		this.start.set(year, 0, 1, 0, 0, 0);
		this.start.set(Calendar.MILLISECOND, 0);
      // Weeks are counted while the calendar still sits on January 1, before it moves to week 1's
      // Monday, which may fall in the previous December.
      this.subPeriods = this.start.getActualMaximum(Calendar.WEEK_OF_YEAR);
		this.start.set(Calendar.WEEK_OF_YEAR, 1);
		this.start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
      
		this.end = Calendar.getInstance(locale);
		this.end.set(year+1, 0, 1, 0, 0, 0);
		this.end.set(Calendar.MILLISECOND, 0);
		this.end.set(Calendar.WEEK_OF_YEAR, 1);
		// End is Monday of next year's week 1, using the given locale's week rules.
		this.end.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	}

   public int getNumberOfWeeks()
   {
      return subPeriods;
   }
}
