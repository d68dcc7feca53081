/*
 * Every formatter is built fresh with Locale.ENGLISH, in UTC only where the server's side is meant
 * and in the device's zone otherwise. parseDateTime is the one reader of date-time texts and
 * utcToLocal the one UTC converter; most public methods are other names that forward to one of
 * them or chain them, such as reading UTC, moving it to local text and reformatting that.
 * Unreadable input gives null, an empty string, 0 or the input itself, depending on the method,
 * rather than an exception.
 */
package product.clicklabs.jugnoo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times: the server speaks "yyyy-MM-dd HH:mm:ss" in UTC; screens show local time.
 */
public class DateOperations {

    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern, boolean utc) {
        // A new SimpleDateFormat per call avoids sharing one between threads, since
        // SimpleDateFormat is not thread-safe; Locale.ENGLISH keeps month names, AM/PM and digits
        // the same on every device.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    /** A "yyyy-MM-dd HH:mm:ss" text (or an ISO one with a T) as a date of this time zone; null when unreadable. */
    public static Date parseDateTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        // An ISO text loses its T and Z; anything past 19 characters, such as milliseconds or an
        // offset, is cut off.
        String text = dateTime.replace('T', ' ').replace("Z", "");
        if (text.length() > 19) {
            text = text.substring(0, 19);
        }
        try {
            // The pattern follows the length: up to 10 characters is a date alone, up to 16 adds
            // hours and minutes, longer means full seconds. The result is read in the device's
            // zone, not UTC.
            return format(text.length() <= 10 ? "yyyy-MM-dd" : text.length() <= 16 ? "yyyy-MM-dd HH:mm" : SERVER_FORMAT, false).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date stringToDate(String dateTime) {
        return parseDateTime(dateTime);
    }

    public static Date toDate(String dateTime) {
        return parseDateTime(dateTime);
    }

    /** A server (UTC) time as local "yyyy-MM-dd HH:mm:ss". */
    public static String utcToLocal(String utcDateTime) {
        if (utcDateTime == null) {
            return "";
        }
        try {
            // A bare date fails here since the pattern needs a time, which is why
            // convertToLocalDate appends midnight; on any failure the input comes back unchanged.
            Date date = format(SERVER_FORMAT, true).parse(utcDateTime.replace('T', ' ').replace("Z", ""));
            return format(SERVER_FORMAT, false).format(date);
        } catch (ParseException e) {
            return utcDateTime;
        }
    }

    public static String convertUtcToLocal(String utcDateTime) {
        return utcToLocal(utcDateTime);
    }

    public static String toLocalTime(String utcDateTime) {
        return utcToLocal(utcDateTime);
    }

    public static String toLocalDateTime(String utcDateTime) {
        return utcToLocal(utcDateTime);
    }

    public static String convertToLocal(String utcDateTime) {
        return utcToLocal(utcDateTime);
    }

    public static String convertDateTime(String utcDateTime) {
        return utcToLocal(utcDateTime);
    }

    /** A server date "yyyy-MM-dd" (UTC midnight) as a local date text. */
    public static String convertToLocalDate(String utcDate) {
        // A 10-character date becomes that date at 00:00:00 UTC, and the result is the full local
        // date-time text, time included.
        return utcToLocal(utcDate != null && utcDate.length() == 10 ? utcDate + " 00:00:00" : utcDate);
    }

    /** A local "yyyy-MM-dd HH:mm:ss" as the server's UTC text. */
    public static String localToUTC(String localDateTime) {
        Date date = parseDateTime(localDateTime);
        // Read in local time, written in UTC; an unreadable text is returned unchanged.
        return date == null ? localDateTime : format(SERVER_FORMAT, true).format(date);
    }

    /** A local time as the server's UTC text with the local zone's offset: "... (+05:30)". */
    public static String utcToLocalWithTimeZone(String utcDateTime) {
        String local = utcToLocal(utcDateTime);
        // The offset is the zone's offset at the current moment, not at the given time.
        return local == null || local.isEmpty() ? "" : local + " (" + format("XXX", false).format(new Date()) + ")";
    }

    /** A UTC date and time of day as local "h:mm a". */
    public static String utcToLocalTimeAMPM(String utcDate, String utcTime) {
        if (utcDate == null || utcTime == null) {
            return "";
        }
        // A "HH:mm" time gets ":00" so the joined text has the server's full length; "14:05"
        // becomes "14:05:00".
        String time = utcTime.length() == 5 ? utcTime + ":00" : utcTime;
        // The date goes along so the zone shift is applied to a full moment; only the time of day
        // survives the final format.
        Date date = parseDateTime(utcToLocal(utcDate + " " + time));
        return date == null ? "" : format("h:mm a", false).format(date);
    }

    /** "15 Dec 2026" for a local date-time text. */
    public static String formatDate(String dateTime) {
        Date date = parseDateTime(dateTime);
        return date == null ? "" : format("dd MMM yyyy", false).format(date);
    }

    public static String formatDisplayDate(String dateTime) {
        return formatDate(dateTime);
    }

    public static String getDisplayDate(String utcDateTime) {
        return formatDate(utcToLocal(utcDateTime));
    }

    public static String formatJobDate(String utcDateTime) {
        return formatDisplayDateTime(utcToLocal(utcDateTime));
    }

    /** "15 Dec 2026, 4:30 PM" for a local date-time text. */
    public static String formatDisplayDateTime(String dateTime) {
        Date date = parseDateTime(dateTime);
        return date == null ? "" : format("dd MMM yyyy, h:mm a", false).format(date);
    }

    public static String formatDateTime(String dateTime) {
        return formatDisplayDateTime(dateTime);
    }

    public static String formatForDisplay(String dateTime) {
        return formatDisplayDateTime(dateTime);
    }

    public static String formatDateTime(Date date) {
        return date == null ? "" : format("dd MMM yyyy, h:mm a", false).format(date);
    }

    public static String formatForDisplay(Date date) {
        return formatDateTime(date);
    }

    /** "4:30 PM" for a slot's start. */
    public static String formatTimeSlot(Date date) {
        return date == null ? "" : format("h:mm a", false).format(date);
    }

    /** "4:30 PM" for a local date-time or a "HH:mm[:ss]" time of day. */
    public static String formatTime(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        // Eight characters or fewer means a time of day ("HH:mm" or "HH:mm:ss"); "14:05" gives
        // "2:05 PM".
        Date date = dateTime.length() <= 8 ? parseTimeOfDay(dateTime) : parseDateTime(dateTime);
        return date == null ? "" : format("h:mm a", false).format(date);
    }

    /** The same, for a UTC text when utc is set. */
    public static String formatTime(String dateTime, boolean utc) {
        return formatTime(utc ? utcToLocal(dateTime) : dateTime);
    }

    public static String formatDisplayTime(String time) {
        return formatTime(time);
    }

    public static String formatTimeForDisplay(String time) {
        return formatTime(time);
    }

    public static String toDisplayTime(String time) {
        return formatTime(time);
    }

    public static String convertToAmPmTime(String time) {
        return formatTime(time);
    }

    private static Date parseTimeOfDay(String time) {
        try {
            // Only a 5-character text uses "HH:mm"; anything else is tried as "HH:mm:ss".
            return format(time.length() == 5 ? "HH:mm" : "HH:mm:ss", false).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "15 Dec 2026, 4:30 PM" of a journey's UTC date and time of day. */
    public static String formatJourneyTime(String utcDate, String utcTime) {
        // A 5-character time gets ":00" before the joined text is converted to local and
        // formatted.
        return formatDisplayDateTime(utcToLocal(utcDate + " " + (utcTime.length() == 5 ? utcTime + ":00" : utcTime)));
    }

    /** "15 Dec" of a date. */
    public static String convertDateOnlyViaFormat(Date date) {
        return date == null ? "" : format("dd MMM", false).format(date);
    }

    /** A picked local date-time as the server takes it: UTC, "yyyy-MM-dd HH:mm:ss". */
    public static String convertDate(String dateTime) {
        return localToUTC(dateTime);
    }

    /** The local time now, "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        // Local time in the server's pattern; convertDate or localToUTC turns such a text into the
        // server's UTC text.
        return format(SERVER_FORMAT, false).format(new Date());
    }

    public static String getCurrentDate() {
        return format("yyyy-MM-dd", false).format(new Date());
    }

    /** Milliseconds since 1970 of a local date-time text; 0 when unreadable. */
    public static long getMilliseconds(String dateTime) {
        Date date = parseDateTime(dateTime);
        // 0 for null or unreadable text, so getTimeDifference counts an unreadable side as 0.
        return date == null ? 0 : date.getTime();
    }

    /** first minus second, in milliseconds. */
    public static long getTimeDifference(String first, String second) {
        return getMilliseconds(first) - getMilliseconds(second);
    }

    /** The date-time text moved by this many minutes; a "HH:mm" time of day stays one. */
    public static String addMinutes(String dateTime, int minutes) {
        // The length test decides the kind: 8 characters or fewer is handled as a time of day.
        if (dateTime != null && dateTime.length() <= 8) {
            return addMinutesToTime(dateTime, minutes);
        }
        return addCalendarFieldValueToDateTime(dateTime, minutes, Calendar.MINUTE);
    }

    /** A "HH:mm" time of day moved by this many minutes, as "HH:mm". */
    public static String addMinutesToTime(String time, int minutes) {
        Date date = parseTimeOfDay(time);
        if (date == null) {
            return time;
        }
        // The day is dropped, so times wrap: "23:50" plus 20 minutes gives "00:10". The
        // multiplication is in long so a large minute count does not overflow int.
        return format("HH:mm", false).format(new Date(date.getTime() + minutes * 60000L));
    }

    /** The date-time text with value added to a Calendar field (Calendar.MINUTE, Calendar.HOUR...). */
    public static String addCalendarFieldValueToDateTime(String dateTime, int value, int field) {
        Date date = parseDateTime(dateTime);
        if (date == null) {
            return dateTime;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into larger fields: 50 minutes past an hour plus 20 gives 10 past
        // the next hour, across days too.
        calendar.add(field, value);
        // The result is local "yyyy-MM-dd HH:mm:ss" whatever length the input had.
        return format(SERVER_FORMAT, false).format(calendar.getTime());
    }

    public static boolean isAfter(Date first, Date second) {
        // A null on either side gives false, and isBefore does the same.
        return first != null && second != null && first.after(second);
    }

    public static boolean isBefore(Date first, Date second) {
        return first != null && second != null && first.before(second);
    }

    public static boolean isDateBefore(Date first, Date second) {
        return isBefore(first, second);
    }

    /** A range that ends after it starts. */
    public static boolean isValidTimeRange(Date start, Date end) {
        // Strict: equal start and end, or either one missing, is not a valid range.
        return isBefore(start, end);
    }
}
