package product.clicklabs.jugnoo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server sends them (UTC, "yyyy-MM-dd HH:mm:ss" or ISO with a "T" and "Z") and as
 * the screens show them, in the device's time zone. Text that is not a date comes back as it is.
 */
public class DateOperations {

    private static final String STORED = "yyyy-MM-dd HH:mm:ss";
    private static final String[] INPUTS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'",
            STORED, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static Date parse(String text, TimeZone zone) {
        if (text == null) {
            return null;
        }
        for (String pattern : INPUTS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setTimeZone(zone);
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** A UTC date and time as the local "yyyy-MM-dd HH:mm:ss". */
    public static String utcToLocal(String utc) {
        Date date = parse(utc, TimeZone.getTimeZone("UTC"));
        return date == null ? utc : format(date, STORED);
    }

    public static String convertToLocal(String utc) {
        return utcToLocal(utc);
    }

    /** A local date and time as "12 Mar 2024, 09:30 AM". */
    public static String formatDisplayDate(String local) {
        Date date = parse(local, TimeZone.getDefault());
        return date == null ? local : format(date, "dd MMM yyyy, hh:mm a");
    }

    public static String formatDateTime(String local) {
        return formatDisplayDate(local);
    }

    /** A local date as "12 Mar 2024". */
    public static String formatDate(String local) {
        Date date = parse(local, TimeZone.getDefault());
        return date == null ? local : format(date, "dd MMM yyyy");
    }

    /** A time of day ("HH:mm:ss" or "HH:mm") as "09:30 AM"; fromUtc shifts it to the device's zone. */
    public static String formatTime(String time, boolean fromUtc) {
        if (time == null) {
            return "";
        }
        for (String pattern : new String[]{"HH:mm:ss", "HH:mm"}) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.ENGLISH);
            in.setTimeZone(fromUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            in.setLenient(false);
            try {
                Date date = in.parse(time.trim());
                SimpleDateFormat out = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                out.setTimeZone(TimeZone.getDefault());
                return out.format(date);
            } catch (ParseException ignored) {
            }
        }
        return time;
    }

    /** A job's UTC time as "12 Mar, 09:30 AM". */
    public static String formatJobDate(String utc) {
        Date date = parse(utc, TimeZone.getTimeZone("UTC"));
        return date == null ? utc : format(date, "dd MMM, hh:mm a");
    }
}
