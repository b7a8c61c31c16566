/*
 * Asynchronous transform that hands its result, of the same type, to a callback instead of
 * returning it.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface TransformCallbackAsync<T> {
  void transform(T arg, Callback<T> customCallback);
}
