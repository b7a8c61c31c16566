/*
 * Records what started a report: a trigger type plus a free-form origin string.
 */
package com.jalvibex.library.contracts.internal.reporting;

import java.io.Serializable;

public interface ReportingSource extends Serializable {
    ReportingTriggerType getType();
    String getOrigin();

    /**
     * toString returns a short label that can differ from the constant name, e.g. Notification
     * gives "bar" and DialogFromCode gives "code_dialog"; no reverse lookup is defined here.
     */
    enum ReportingTriggerType {
        Unknown("unknown"),
        Crash("crash"),
        Assert("assert"),
        ShakeDevice("shake"),
        Screenshot("screenshot"),
        Notification("bar"),
        DialogFromCode("code_dialog"),
        Upload("code_upload");

        private final String label;

        ReportingTriggerType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
