/*
 * Mutable holder of a found flag and two ints, value and end.
 */
package com.jalvibex.library;

class ParseResult {
    boolean found;
    int value;
    int end;
}
