package jalnotia.util;

/**
 * Small helpers for strings that may be null or may not hold a number.
 */
public class TextUtils {

    /** Returns the string, or "" for null. */
    public static String getNullAsEmpty(String s) {
        return s == null ? "" : s;
    }

    /** True if the string holds something other than whitespace. */
    public static boolean hasValue(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** Returns the string as a Long, or null if it is null or not a whole number. */
    public static Long getAsLong(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Returns the string as a Double, or null if it is null or not a number. */
    public static Double getAsDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
