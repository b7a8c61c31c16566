package com.caltavik.sdkcore.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

/**
 * Date patterns and conversions. Do-not-disturb times travel to and from the server as "HH:mm"
 * (24 hours) and are shown as "hh:mm a", e.g. "22:00" and "10:00 PM".
 */
public class DateTimeUtil {

    private static final String SERVER_TIME = "HH:mm";
    private static final String DISPLAY_TIME = "hh:mm a";

    /**
     * RFC 822 date of an RSS pubDate, e.g. "Tue, 03 Jun 2025 09:39:21 +0000".
     */
    public static String getRSSformatter() {
        return "EEE, dd MMM yyyy HH:mm:ss Z";
    }

    public static String getDateFormatterShortest() {
        return "MM/dd/yyyy";
    }

    public static String getDateFormatterFull() {
        return "MMM dd, yyyy hh:mm a";
    }

    public static DateTimeFormatter displayFormat() {
        return DateTimeFormat.forPattern(DISPLAY_TIME).withLocale(Locale.US);
    }

    /**
     * Reformats an ISO-8601 date-time, e.g. "2025-06-03T09:39:21Z", in this device's time zone with
     * the given pattern.
     */
    public static String convertDateTimeString(String isoDateTime, String pattern) {
        return DateTime.parse(isoDateTime).withZone(DateTimeZone.getDefault()).toString(pattern, Locale.US);
    }

    public static DateTime getDateTimeFromString(String text, DateTimeFormatter formatter) {
        return formatter.parseDateTime(text);
    }

    /**
     * "H:m" from a time picker, e.g. "9:5", becomes "09:05 AM".
     */
    public static String convertTo12HourFormat(String hourMinute) {
        return convert(hourMinute, "H:m", DISPLAY_TIME);
    }

    public static String convertToReadableFormat(String serverTime) {
        return convert(serverTime, SERVER_TIME, DISPLAY_TIME);
    }

    public static String convertToSendableFormat(String displayTime) {
        return convert(displayTime, DISPLAY_TIME, SERVER_TIME);
    }

    private static String convert(String time, String fromPattern, String toPattern) {
        return DateTimeFormat.forPattern(fromPattern).withLocale(Locale.US).parseLocalTime(time)
                .toString(DateTimeFormat.forPattern(toPattern).withLocale(Locale.US));
    }
}
