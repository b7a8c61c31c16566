/*
 * Declares one operation, writing a single string value, which implementers supply.
 */
package com.jalvibex.library;

public interface EntrySerializer {
    void writeString(String value);
}
