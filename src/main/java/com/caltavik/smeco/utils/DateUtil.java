/*
 * Formats Joda dates as text using a pattern the caller supplies. It returns an empty string
 * instead of failing when the date or pattern is null or the pattern is empty. The DateTime
 * overload first moves the instant into the given zone, so the printed fields show that zone's
 * local clock time.
 */
package com.caltavik.smeco.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtil {

    public static String getDateString(LocalDate date, String pattern) {
        if (date != null && pattern != null && !pattern.isEmpty()) {
            DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);
            return dtf.print(date);
        } else {
            return "";
        }
    }

    public static String getDateString(DateTime date, String pattern, DateTimeZone tz) {
        if (date != null && pattern != null && !pattern.isEmpty()) {
            DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);
            // convert date to given timezone
            DateTime d = date.toDateTime(tz);
            return dtf.print(d);
        } else {
            return "";
        }
    }
}
