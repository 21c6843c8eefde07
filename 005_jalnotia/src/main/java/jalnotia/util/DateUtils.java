package jalnotia.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** Returns the start (00:00:00.000, default time zone) of the given date's day. */
    public static Date truncateTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
