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

    /** A date-time the server wrote (UTC, in its format), or null when it can't be read. */
    public static Date parseDateTime(String utcDateTime) {
        if (utcDateTime == null) return null;
        try {
            SimpleDateFormat utc = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utc.parse(utcDateTime.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A UTC date-time of the server turned into local time, in the same format. */
    public static String convertUtcToLocal(String utcDateTime) {
        Date date = parseDateTime(utcDateTime);
        if (date == null) return utcDateTime;
        return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(date);
    }

    /** A local date-time as the screens show it, e.g. "03 May 2024, 09:05 AM". */
    public static String formatDisplayDateTime(String localDateTime) {
        Date date = parse(localDateTime);
        if (date == null) return localDateTime == null ? "" : localDateTime;
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(date);
    }

    /** A time of day ("H:m:s") as the screens show it, e.g. "09:05 AM" (or "09:05" in 24-hour form when twelveHour is false). */
    public static String formatTime(String time, boolean twelveHour) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("H:m:s", Locale.ENGLISH);
            return new SimpleDateFormat(twelveHour ? "hh:mm a" : "HH:mm", Locale.ENGLISH).format(parser.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /** The day and time of a moment, in local time, e.g. "03 May, 09:05 AM"; "" for none. */
    public static String formatTimeSlot(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(date);
    }

    /** The local day of a UTC date-time of the server, e.g. "Fri, 03 May"; "" for none. */
    public static String getDisplayDate(String utcDateTime) {
        Date date = parseDateTime(utcDateTime);
        if (date == null) return "";
        return new SimpleDateFormat("EEE, dd MMM", Locale.ENGLISH).format(date);
    }

    /** Now, in local time and the server's format. */
    public static String getCurrentTime() {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /** first minus second, in milliseconds, of two local date-times; 0 when one can't be read. */
    public static long getTimeDifference(String first, String second) {
        Date a = parse(first), b = parse(second);
        if (a == null || b == null) return 0;
        return a.getTime() - b.getTime();
    }

    /** Whether a booking from start to end is a range: both known and start before end. */
    public static boolean isValidTimeRange(Date start, Date end) {
        return start != null && end != null && start.before(end);
    }

    public static boolean isDateBefore(Date date, Date other) {
        return date != null && other != null && date.before(other);
    }
}
