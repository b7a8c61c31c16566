/*
 * Two-argument callback, with a shared NOOP instance that ignores both values.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface Callback2<T, T2> {
  Callback2<?, ?> NOOP = (value, value2) -> {};

  void execute(T value, T2 value2);
}
