/*
 * Small helpers: emptiness checks that count null as empty, MessageFormat formatting, and equality
 * that treats two nulls as equal.
 */
package com.jalvibex.library;

import java.text.MessageFormat;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * MessageFormat style: "{0} at {1}".
     */
    public static String format(String pattern, Object... arguments) {
        // MessageFormat treats single quotes as escapes, so "it's {0}" prints as "its {0}", with
        // the placeholder left unfilled.
        return MessageFormat.format(pattern, arguments);
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
