package product.clicklabs.jugnoo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time text as the server writes it ("yyyy-MM-dd HH:mm:ss") and conversions of it.
 */
public class DateOperations {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Adds value units of a Calendar field to a local date-time ("yyyy-M-d H:m[:s]") and gives it
     * back in the server's format; e.g. ("2024-5-3 9:5", 0, Calendar.HOUR) is "2024-05-03 09:05:00".
     * Unreadable text comes back as it is.
     */
    public static String addCalendarFieldValueToDateTime(String dateTime, int value, int field) {
        Date date = parse(dateTime);
        if (date == null) return dateTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, value);
        return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(calendar.getTime());
    }

    /** A local date-time in the server's format turned into UTC, in the same format. */
    public static String convertDate(String localDateTime) {
        Date date = parse(localDateTime);
        if (date == null) return localDateTime;
        SimpleDateFormat utc = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(date);
    }

    private static Date parse(String dateTime) {
        if (dateTime == null) return null;
        for (String format : new String[]{"yyyy-M-d H:m:s", "yyyy-M-d H:m"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
                parser.setLenient(false);
                return parser.parse(dateTime.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** A UTC time from the server ("yyyy-MM-dd HH:mm:ss" or ISO) as local time in the same format. */
    public static String parseDateTime(String utcDateTime) {
        if (utcDateTime == null) return "";
        for (String format : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", SERVER_FORMAT}) {
            try {
                SimpleDateFormat utc = new SimpleDateFormat(format, Locale.ENGLISH);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(utc.parse(utcDateTime));
            } catch (ParseException ignored) {
            }
        }
        return utcDateTime;
    }

    /** A local time in the server's format as shown to the user: "03 May, 09:05 AM". */
    public static String formatDateTime(String localDateTime) {
        Date date = parse(localDateTime);
        if (date == null) return localDateTime == null ? "" : localDateTime;
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(date);
    }
}
