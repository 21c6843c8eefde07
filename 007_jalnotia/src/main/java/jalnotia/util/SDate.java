package jalnotia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * convenient class to handle dates. This class holds six int fields and
 * makes a conversion between Date and a four byte signed integer which holds
 * the seconds after Jan 1st 2000 (default time zone). This value is later
 * referred to as timestamp.
 */
public class SDate {
    //default values
    private static final int YEAR = 2000;
    /**
     * Calendar months are zero-based, so 0 is January.
     */
    private static final int MONTH = 0;
    private static final int DATE = 1;
    private static final int HOUR = 0;
    private static final int MINUTE = 0;
    private static final int SECOND = 0;
    
    //instance variables
    private int year = YEAR;
    private int month = MONTH;
    private int date = DATE;
    private int hour = HOUR;
    private int minute = MINUTE;
    private int second = SECOND;

    public SDate() {}

    /**
     *  A convenient constructor. The given Date is transfomed into this object.
     */
    public SDate(Date date) {
        // Fields are taken in the default time zone, the same zone getBaseTime uses.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.date = calendar.get(Calendar.DATE);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
    }

    /**
     * Another comfortable constructor, accepting timestamp as an argument. 
     * This is to create java.util.Date object from given 'database' value of
     * time, i.e. the seconds from 1st January 2000.
     */
    public SDate(int seconds) {
       Calendar calendar = Calendar.getInstance();
       // Widened to long before multiplying, because int seconds times 1000 overflows beyond about
       // 24.8 days (2147483 seconds).
       long millis = (long)seconds * 1000L;
       Date date = new Date(SDate.getBaseTime() + millis);
       calendar.setTime(date);

       this.year = calendar.get(java.util.Calendar.YEAR);
       this.month = calendar.get(java.util.Calendar.MONTH);
       this.date = calendar.get(java.util.Calendar.DATE);
       this.hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
       this.minute = calendar.get(java.util.Calendar.MINUTE);
       this.second = calendar.get(java.util.Calendar.SECOND);
    }

    public SDate(int year, int month, int date, int hrs, int min, int sec) {
        this.year = year;
        this.month = month;
        this.date = date;
        hour = hrs;
        minute = min;
        second = sec;
    }

    /**
     * Returns the base time (1st January 2000) in milliseconds.
     */
    private static final long getBaseTime() {
        // Recomputed on every call in the default time zone, so timestamps shift if the default
        // zone changes between conversions.
        Calendar baseCalendar = Calendar.getInstance();
        baseCalendar.set(YEAR, MONTH, DATE, HOUR, MINUTE, SECOND);
        baseCalendar.set(Calendar.MILLISECOND, 0);
        Date baseDate = baseCalendar.getTime();

        return baseDate.getTime();
    }

    /**
     * Converting current time to 'timestamp' which is stored in the database.
     */
    public static final int getTimeStamp() {
        Calendar currentTime = Calendar.getInstance();
        Date date = currentTime.getTime();
        // Truncating division to whole seconds. An int covers about 68 years on either side of the
        // base, and 86400 stands for 2 January 2000 00:00.
        int timestamp = (int)((date.getTime() - getBaseTime()) / 1000L);

        return timestamp;
    }

    /**
     * Sets date directly.
     */
    public void set(int year, int month, int date, int hrs, int min, int sec) {
        this.year = year;
        this.month = month;
        this.date = date;
        hour = hrs;
        minute = min;
        second = sec;
    }

    /**
     * Sets time dynamically, using Date parameter. This method will reset
     * the whole date value.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.date = calendar.get(Calendar.DATE);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
    }

    /**
     * Same conversion as the int constructor, but overwrites all six fields of this instance.
     */
    public void setTimeInSeconds(int seconds) {
        long millis = (long)seconds * 1000L;

        Calendar calendar = Calendar.getInstance();
        Date date = new Date(SDate.getBaseTime() + millis);
        calendar.setTime(date);

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.date = calendar.get(Calendar.DATE);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
    }

    /**
     * Converts SDate to java.util.Date.
     */
    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        // Fields are not validated. The lenient Calendar normalizes them here, e.g. month 12
        // becomes January of the following year.
        calendar.set(year, month, date, hour, minute, second);
        return calendar.getTime();
    }
    
    /**
     * Returns SDate data in Calendar object.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date, hour, minute, second);
        return calendar;
    }

    /**
     * Returns GregorianCalendar.
     */
    public GregorianCalendar getGregorianCalendar() {
        // Always Gregorian, while getCalendar uses whatever calendar type the default locale
        // selects.
        return new GregorianCalendar(year, month, date, hour, minute, second);
    }

    /**
     * Returns time a 'timestamp'.
     */
    public int getTimeInSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        // Inverse of setTimeInSeconds. Fields outside a valid date are first normalized by the
        // lenient Calendar.
        int timeStamp = (int)((date.getTime() - getBaseTime()) / 1000L);

        return timeStamp;
    }

    /**
     * Year (e.g. 2002)
     */
    public int getYear() {
        return year;
    }

    /**
     * Month (0 - 11)
     */
    public int getMonth() {
        return month;
    }

    /**
     * Date (1 - 31)
     */
    public int getDate() {
        return date;
    }

    /**
     * Hour (0 - 23)
     */
    public int getHours() {
        return hour;
    }

    /**
     * Minute (0 - 59)
     */
    public int getMinutes() {
        return minute;
    }

    /**
     * Second (0 - 60)
     */
    public int getSeconds() {
        return second;
    }

    /**
     * A mighty main method to decrypt an encrypted seconds int or encrypt a 
     * date string to seconds since 1st Jan 2000
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Run this with:\n java jalnotia.util.SDate [1] [2]\n" +
            "    [1] = decrypt or encrypt\n" +
            "    [2] = The number to decrypt to a date or the date to encrypt to a number\n" +
            "          given dateformat should be \"dd.MM.yyyy HH:mm:ss\"");
            System.exit(0);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        // DECRYPT
        if (args[0].equals("decrypt")) {
            SDate date = null;
            try {
                // Reads the seconds since the base and prints them in the same pattern that
                // encrypt accepts.
                date = new SDate( Integer.parseInt(args[1]) );
                System.out.println("Date: " + dateFormat.format(date.getTime()));
            } catch (NumberFormatException nfe) {
                System.out.println("Bad args[1], NaN");
            }
        }
        // ENCRYPT TO SECONDS
        else if (args[0].equals("encrypt")) {
            try {
                // Parsed in the default time zone, the same zone the timestamp base uses.
                Date date = dateFormat.parse(args[1]);
                SDate sdate = new SDate(date);
                System.out.println("Seconds from Y2K: " + sdate.getTimeInSeconds());
            } catch (ParseException pe) {
                System.out.println("I cannot quite understand your meaning. Dateformat should be \"dd.MM.yyyy HH:mm:ss\"");
            }
        }
    }
}
