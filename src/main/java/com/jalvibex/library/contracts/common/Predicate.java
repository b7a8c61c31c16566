/*
 * Single-argument predicate that returns a boolean test result.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface Predicate<T> {
  boolean test(T arg);
}
