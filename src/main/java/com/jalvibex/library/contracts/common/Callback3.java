/*
 * Three-argument callback, with a shared NOOP instance that ignores all three values.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface Callback3<T, T2, T3> {
  Callback3<?, ?, ?> NOOP = (value, value2, value3) -> {};

  void execute(T value, T2 value2, T3 value3);
}
