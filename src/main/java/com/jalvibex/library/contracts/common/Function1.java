/*
 * One-argument function whose type parameters are reversed: it returns the first one, T, and takes
 * the second, R.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface Function1<T, R> {
  T execute(R arg);
}
