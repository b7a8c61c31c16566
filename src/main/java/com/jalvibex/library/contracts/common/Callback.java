/*
 * Single-argument callback, with a shared NOOP instance that ignores its value.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface Callback<T> {
  Callback<?> NOOP = value -> {};

  void execute(T value);
}
