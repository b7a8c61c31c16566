/*
 * Checks the date and text helpers. DateTimeUtil converts clock strings between 24-hour and
 * 12-hour form and reads and writes its date patterns, and LinkifyUtil links a single occurrence
 * of a phrase.
 */
package com.caltavik.sdkcore.util;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void doNotDisturbTimesAreShownIn12HoursAndSentIn24() {
        assertEquals("10:00 PM", DateTimeUtil.convertToReadableFormat("22:00"));
        assertEquals("06:30", DateTimeUtil.convertToSendableFormat("06:30 AM"));
        // A minute without padding is read as 5 and written back padded, so 21:5 becomes 09:05 PM.
        assertEquals("09:05 PM", DateTimeUtil.convertTo12HourFormat("21:5"));
        assertEquals(22, DateTimeUtil.getDateTimeFromString("10:00 PM", DateTimeUtil.displayFormat()).getHourOfDay());
    }

    @Test
    public void datesAreReadAndWrittenInTheirPatterns() throws Exception {
        DateTimeZone zone = DateTimeZone.getDefault();
        // The default zone is set so the UTC instant prints in local time: 09:39 UTC is 04:39 in
        // Chicago in June. It is restored in finally so later tests keep their zone.
        DateTimeZone.setDefault(DateTimeZone.forID("America/Chicago"));
        try {
            assertEquals("Jun 03, 2025 04:39 AM", DateTimeUtil.convertDateTimeString("2025-06-03T09:39:21Z", DateTimeUtil.getDateFormatterFull()));
        } finally {
            DateTimeZone.setDefault(zone);
        }
        // The RSS pattern is checked by parsing with it, and the number is the epoch milliseconds
        // of 09:39:21 UTC that day.
        assertEquals(1748943561000L, new SimpleDateFormat(DateTimeUtil.getRSSformatter(), Locale.US)
                .parse("Tue, 03 Jun 2025 09:39:21 +0000").getTime());
    }

    @Test
    public void onlyTheFirstOccurrenceBecomesALink() {
        TextView terms = new TextView(RuntimeEnvironment.getApplication());
        terms.setText("Read the Terms of Use. The Terms of Use may change.");
        LinkifyUtil.linkifyFirst(terms, "http://localhost:8080/notifi/terms-of-use.html", "Terms of Use");

        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), URLSpan.class);
        assertEquals(1, links.length);
        // The span starts at offset 9, the first Terms of Use after "Read the ", and the second
        // occurrence gets no span.
        assertEquals(9, ((Spanned) terms.getText()).getSpanStart(links[0]));
        assertEquals("http://localhost:8080/notifi/terms-of-use.html", links[0].getURL());
    }
}
