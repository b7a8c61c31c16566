/*
 * Features reachable after login, each with the uppercase label shown for it.
 */
package com.caltavik.smeco.model;

public enum LoginPath {
    REPORT_OUTAGE("REPORT OUTAGE"),
    ACCOUNT_MANAGER("ACCOUNT MANAGER"),
    ALERTS_HISTORY("ALERTS HISTORY"),
    /**
     * Its label is CONTACTS, not a form of the constant name.
     */
    NOTIFICATION_PREFERENCE("CONTACTS"),
    OUTAGE_MAP("OUTAGE MAP"),
    PAY_BILL("PAY BILL"),
    CONTACT_US("CONTACT US"),
    ENERGY_USAGE("ENERGY USAGE");

    String readableName;


    LoginPath(String readableName) {
        this.readableName = readableName;
    }

    public String getReadableName() {
        return this.readableName;
    }
}
