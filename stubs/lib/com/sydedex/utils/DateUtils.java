package com.sydedex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the support chat SDK's date helper: a UTC server time ("yyyy-MM-dd HH:mm:ss" or
 * ISO "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") shown in local time in the given format.
 */
public class DateUtils {

    private static final DateUtils INSTANCE = new DateUtils();

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    /** Unreadable text comes back as it is. */
    public String convertToLocal(String utcDateTime, String outputFormat) {
        if (utcDateTime == null) return "";
        for (String format : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = parser.parse(utcDateTime);
                return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(date);
            } catch (ParseException ignored) {
            }
        }
        return utcDateTime;
    }

    /** A date alone, as pass expiries show. */
    public static final String STANDARD_DATE_ONLY_FORMAT = "dd MMM yyyy";
}
