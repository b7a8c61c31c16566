/*
 * Supplier-style function that takes no arguments and returns a value.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface Function<T> {
  T execute();
}
