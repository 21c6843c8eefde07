/*
 * Base for time ranges held as start and end Calendars, either of which may be null for an open
 * side, plus a count of sub-periods such as days or weeks. Subclasses fill the fields directly;
 * the getters return Dates, and toString renders the range in a country's locale.
 */
package jalnotia.tools.statistics;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import jalnotia.util.LabelProvider;
import jalnotia.workspace.admin.login.model.Language;

public abstract class TimePeriod
{
    Calendar start;
    Calendar end;
    int subPeriods;

    /**
     * Marks a period that has no sub-period count.
     */
    public static int NO_SUB_PERIODS = -1;

    public Date getStart()
    {
       return start!=null ? start.getTime() : null;
    }

    public Date getEnd()
    {
       return end!=null ? end.getTime() : null;
    }

    public String toString(LabelProvider labels, String country)
    {
       if( start==null && end==null )
          return "";
       String pattern = null;
       Date[] dates = null;
       if( start==null )
       {
          // With no start, the range reads as before the end; with no end, as after the start.
          // Each label pattern receives a single date.
          pattern = labels.getLabel("before_x", country);
          dates = new Date[] {end.getTime()};
       }
       else if( end==null )
       {
          pattern = labels.getLabel("after_x", country);
          dates = new Date[] {start.getTime()};
       }
       else
       {
          // A closed range uses a fixed pattern showing both dates in the locale's short form.
          pattern = "{0, date, short} - {1, date, short}";
          dates = new Date[] {start.getTime(), end.getTime()};
       }
       MessageFormat format = new MessageFormat("");
       // The locale is set before applyPattern because MessageFormat creates its date subformats
       // for the locale in effect when the pattern is applied.
       format.setLocale(Language.getLocale(country));
       format.applyPattern(pattern);
       return format.format(dates, new StringBuffer(), null).toString();
    }

    public int getNumberOfSubperiods()
    {
       return subPeriods;
    }
}
