/*
 * Four device thermal levels, each with a fixed integer code from toIntValue and a lowercase name
 * from toString.
 */
package com.jalvibex.library.data;

public enum DeviceThermalState {

    Nominal(0),

    Fair(1),

    Serious(2),

    Critical(3);

    private int stateValue;

    DeviceThermalState(int stateValue) {
        this.stateValue = stateValue;
    }

    @Override
    public String toString() {
        // Each of the four constants has its own case, so the default branch is not reached by
        // them.
        switch (this) {
            case Nominal:
                return "nominal";
            case Fair:
                return "fair";
            case Serious:
                return "serious";
            case Critical:
                return "critical";
            default:
                return "unknown";
        }
    }

    public int toIntValue() {
        return stateValue;
    }
}
