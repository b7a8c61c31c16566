/*
 * Video quality levels with int values 0 to 2, Default being 0.
 */
package com.jalvibex.library.contracts.types;

import java.io.Serializable;

public enum VideoQuality implements Serializable {
    Default(0),
    Medium(1),
    High(2);

    private final int value;

    private VideoQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
