/*
 * Contract for recording a breadcrumb with a category, a message and a data map.
 */
package com.jalvibex.library.contracts.capture.logging;

import java.util.Map;

@FunctionalInterface
public interface BreadcrumbLogger {
    void logBreadcrumb(String category, String message, Map<String, Object> data);
}
