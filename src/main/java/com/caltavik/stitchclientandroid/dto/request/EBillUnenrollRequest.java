/*
 * Wraps a single energy account summary and implements the Request marker interface; unlike the
 * enroll request it carries no email.
 */
package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.EnergyAccountSummary;

public class EBillUnenrollRequest implements Request {
    private EnergyAccountSummary energyAccountSummary;

    public EBillUnenrollRequest() {
    }

    /**
     * Keeps the summary reference exactly as passed, with no validation.
     */
    public EBillUnenrollRequest(final EnergyAccountSummary energyAccountSummary) {
        this.energyAccountSummary = energyAccountSummary;
    }

    public EnergyAccountSummary getEnergyAccountSummary() {
        return energyAccountSummary;
    }

    public void setEnergyAccountSummary(final EnergyAccountSummary energyAccountSummary) {
        this.energyAccountSummary = energyAccountSummary;
    }
}
