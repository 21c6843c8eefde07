/*
 * Spans one calendar month, from midnight of its first day to midnight of the next month's first
 * day, counting its days as sub-periods.
 */
package jalnotia.tools.statistics;

import java.util.Calendar;
import java.util.Locale;

public class MonthTimePeriod extends TimePeriod
{
   public MonthTimePeriod(int year, int month, Locale locale)
   {
		this.start = Calendar.getInstance(locale);
		// Here the month goes to Calendar unchanged, so callers pass it 0-based.
		this.start.set(year, month, 1, 0, 0, 0);
		this.start.set(Calendar.MILLISECOND, 0);
      
		this.end = Calendar.getInstance();
		this.end.set(year, month, 1, 0, 0, 0);
		this.end.set(Calendar.MILLISECOND, 0);
		this.end.add(Calendar.MONTH, 1);
		
		// getActualMaximum gives the month's real length, e.g. 29 for a leap-year February.
		this.subPeriods = start.getActualMaximum(Calendar.DAY_OF_MONTH);
   }

   public int getNumberOfDays()
   {
      return subPeriods;
   }
}
