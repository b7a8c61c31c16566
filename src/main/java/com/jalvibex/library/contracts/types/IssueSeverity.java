/*
 * Severity levels with int values 1 to 5 that rise from VeryLow to Blocker.
 */
package com.jalvibex.library.contracts.types;

import java.io.Serializable;

public enum  IssueSeverity implements Serializable {
    VeryLow(1), Medium(2), High(3), Critical(4), Blocker(5);

    private final int value;

    private IssueSeverity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
