/*
 * Holds a moment in time along with a Calendar set to it, so the getters can read the week of
 * year, day of month, day of week and hour of day. Both constructors create the calendar before
 * calling setTime, which keeps time and calendar in step. The no-argument constructor uses the
 * current moment and the fi_FI locale, whose first-day-of-week rules shape getWeekOfYear.
 */
package jalnotia.workspace.statistics.domain.timemeta;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalnotia.domain.AbstractIdentifiable;

public abstract class TimeMetaData extends AbstractIdentifiable {

    private Date time;
    private transient Calendar calendar;

    protected TimeMetaData() {
        time = new Date();
        calendar = Calendar.getInstance(new Locale("fi", "FI"));
        setTime(time);
    }

    protected TimeMetaData(Date time, Locale locale) {
        this.time = time;
        calendar = Calendar.getInstance(locale);
        calendar.setTime(this.time);
        setTime(time);
    }

    protected void setWeekOfYear(int weekOfYear) {

    }

    protected void setDayOfMonth(int dayOfMonth) {

    }

    protected void setDayOfWeek(int dayOfWeek) {

    }

    protected void setHourOfDay(int hourOfDay) {

    }

    public int getWeekOfYear() {
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar numbers Sunday 1 to Saturday 7. Shifting down and mapping 0 to 7 gives Monday 1 to
     * Sunday 7, so Sunday becomes 0 and then 7.
     */
    public int getDayOfWeek() {
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0) {
            day = 7;
        }
        return day;
    }

    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public Date getTime() {
        return time;
    }

    protected void setTime(Date time) {
        this.time = time;
        calendar.setTime(this.time);
    }

    protected void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

}
