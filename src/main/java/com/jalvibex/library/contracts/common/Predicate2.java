/*
 * Two-argument predicate that returns a boolean test result.
 */
package com.jalvibex.library.contracts.common;

@FunctionalInterface
public interface Predicate2<T, T2> {
    boolean test(T arg1, T2 arg2);
}
