/*
 * Video capture modes with int values 0 to 5 in declaration order, None being 0.
 */
package com.jalvibex.library.contracts.types;

import java.io.Serializable;

public enum VideoMode implements Serializable {
    None(0),
    V1(1),
    V2(2),
    V3(3),
    V4(4),
    OGL(5);

    private final int value;

    private VideoMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
