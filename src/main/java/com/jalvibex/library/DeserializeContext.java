/*
 * Declares no methods, so any class can implement it without adding code.
 */
package com.jalvibex.library;

public interface DeserializeContext {
}
