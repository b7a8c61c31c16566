/*
 * Signal address, code and name; unlike its sibling types it is not Serializable.
 */
package com.jalvibex.library.contracts.internal.exceptions;

public interface ExceptionSignal {
    long getAddress();
    String getCode();
    String getName();
}
