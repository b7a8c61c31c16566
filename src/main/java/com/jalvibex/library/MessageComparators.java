/*
 * Sorts messages by timestamp and breaks ties by comparing their text, so messages with equal
 * times still come out in a fixed order.
 */
package com.jalvibex.library;

import com.jalvibex.library.serverapi.data.feedback.Message;

import java.util.Comparator;

public final class MessageComparators {
    private MessageComparators() {
    }

    /**
     * Oldest first; messages of the same time by their text.
     */
    public static final Comparator<Message> ORDER = (a, b) -> {
        // Long.compare avoids the overflow that subtracting two timestamps could hit.
        int byTime = Long.compare(a.getTimestamp(), b.getTimestamp());
        if (byTime != 0) {
            return byTime;
        }
        return String.valueOf(a.getText()).compareTo(String.valueOf(b.getText()));
    };
}
