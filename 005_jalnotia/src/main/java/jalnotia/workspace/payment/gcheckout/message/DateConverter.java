/*
 * Converts between Date objects and timestamp strings of the form yyyy-MM-ddTHH:mm:ss.SSSZ, read
 * and written in UTC.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jalnotia.xml.binding.ConversionException;
import jalnotia.xml.binding.Converter;

/**
 * Converts to an from the specially formated time string used in the Google
 * Checkout messages.
 *
 */
public class DateConverter implements Converter {

    private final SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    {
        // The trailing Z is a literal, so this zone decides the meaning: a value ending in
        // 12:00:00.000Z parses as noon UTC, not local noon.
        dFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Object stringToObject(String xmlValue) throws ConversionException {
        Date date;

        try {
            date = dFormat.parse(xmlValue);
        } catch (ParseException pe) {

            // Text that does not match the pattern, such as one without milliseconds, surfaces as
            // ConversionException with the parse error as cause.
            throw new ConversionException("Could not convert to date.", pe);
        }

        return date;
    }

    @Override
    public String objectToString(Object value) {
        // A value that is not a Date throws ClassCastException.
        return dFormat.format((Date) value);
    }
}
