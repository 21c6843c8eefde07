/*
 * Holds a user-chosen date range as two calendars: the start at midnight of its first day and the
 * end one second before the next midnight, so both given days are included.
 */
package jalnotia.tools.statistics;

import java.util.Calendar;

public class CustomTimePeriod extends TimePeriod
{
   public CustomTimePeriod(int fromYear, int fromMonth, int fromDay,
                           int toYear, int toMonth, int toDay)
   {
      setStart(fromYear, fromMonth, fromDay);
      setEnd(toYear, toMonth, toDay);

      this.subPeriods = NO_SUB_PERIODS;
   }

   /**
    * Both bounds start as null, meaning open on that side, until setStart or setEnd fills them.
    */
   public CustomTimePeriod()
   {
      this.start = null;
      this.end = null;
      this.subPeriods = -1;
   }

   public void setStart(int fromYear, int fromMonth, int fromDay)
   {
		this.start = Calendar.getInstance();
      // Months arrive 1-based while Calendar counts from 0, hence the minus one; milliseconds are
      // cleared so the start is exactly midnight.
      this.start.set(fromYear, fromMonth-1, fromDay, 0, 0, 0);
      this.start.set(Calendar.MILLISECOND, 0);
   }

   public void setEnd(int toYear, int toMonth, int toDay)
   {
      this.end = Calendar.getInstance();
      this.end.set(toYear, toMonth-1, toDay, 0, 0, 0);
      // Moving to the next midnight and back one second makes the end 23:59:59 of the given day,
      // even when day 31 of month 12 first rolls into the next year.
      this.end.add(Calendar.DAY_OF_MONTH, 1);
      this.end.add(Calendar.SECOND, -1);
   }
}
