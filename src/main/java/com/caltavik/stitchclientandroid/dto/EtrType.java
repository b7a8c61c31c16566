/*
 * Maps the texts "Likely" and "Verified" to constants. fromValue needs an exact, case-sensitive
 * match and throws IllegalArgumentException on anything else, including null.
 */
package com.caltavik.stitchclientandroid.dto;

public enum EtrType {

    LIKELY("Likely"),
    VERIFIED("Verified");
    private final String value;

    EtrType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EtrType fromValue(String v) {
        for (EtrType c : EtrType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
