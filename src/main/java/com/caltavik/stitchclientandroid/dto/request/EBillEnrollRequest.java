/*
 * Pairs an energy account summary with an email address, and is tagged with the Request marker
 * interface. Both fields are mutable and can be filled by the two-argument constructor or
 * separately through the setters.
 */
package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.EnergyAccountSummary;

public class EBillEnrollRequest implements Request {
    private EnergyAccountSummary energyAccountSummary;
    private String email;

    public EBillEnrollRequest() {
    }

    /**
     * Stores both arguments as given, without null checks.
     */
    public EBillEnrollRequest(final EnergyAccountSummary energyAccountSummary, final String email) {
        this.energyAccountSummary = energyAccountSummary;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public EnergyAccountSummary getEnergyAccountSummary() {
        return energyAccountSummary;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setEnergyAccountSummary(final EnergyAccountSummary energyAccountSummary) {
        this.energyAccountSummary = energyAccountSummary;
    }
}
