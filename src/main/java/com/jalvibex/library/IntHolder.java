/*
 * A mutable int box that callers share and update in place.
 */
package com.jalvibex.library;

public class IntHolder {
    public int value;
}
