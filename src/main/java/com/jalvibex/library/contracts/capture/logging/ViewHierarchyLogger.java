/*
 * Contract for triggering a capture of the view hierarchy, with no arguments.
 */
package com.jalvibex.library.contracts.capture.logging;

@FunctionalInterface
public interface ViewHierarchyLogger {
    void captureViewHierarchy();
}
