/*
 * Three data encryption modes, each carrying a fixed integer code returned by getIntValue.
 */
package com.jalvibex.library.data;

public enum DataEncryptionMode {

    None(0),

    OnDevice(1),

    EndToEnd(2);

    private final int mValue;

    DataEncryptionMode(final int value) {
        mValue = value;
    }

    public int getIntValue() {
        return mValue;
    }
}
