/*
 * Enum of exception kinds, each tied to a lowercase wire name that toString returns, serialize
 * writes and fromString maps back to the constant.
 */
package com.jalvibex.library.contracts.internal.exceptions;

import com.jalvibex.library.EntrySerializer;

import java.io.Serializable;

public enum ExceptionType implements Serializable {
    Native("native"),
    Throwable("throwable"),
    Exception("exception"),
    Error("error");

    private final String wireName;

    ExceptionType(String wireName) {
        this.wireName = wireName;
    }

    @Override
    public String toString() {
        return this.wireName;
    }

    /**
     * Linear scan matching exact, case-sensitive wire names: "error" returns Error but "Error"
     * returns null, and null input also returns null.
     */
    public static ExceptionType fromString(String value) {
        if (null != value) {
            for (ExceptionType item : values())
            {
                if (item.wireName.equals(value))
                {
                    return item;
                }
            }
        }

        return null;
    }

    public void serialize(EntrySerializer buffer) {
        buffer.writeString(this.wireName);
    }
}
