/*
 * Timestamped event with a category, a message and a data map that may be null.
 */
package com.jalvibex.library.contracts.exchange;

import java.util.Map;

import javax.annotation.Nullable;

public interface Breadcrumb extends Event {
    String getCategory();
    @Nullable
    Map<String, Object> getData();
    String getMessage();
}
