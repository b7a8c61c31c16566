/*
 * Transform that takes a value and returns a value of the same type.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface TransformCallback<T> {
  T transform(T arg);
}
