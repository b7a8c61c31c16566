/*
 * Credentials request adding only constructors: a no-argument one and one handing the brand to
 * GenericCredentialsRequest.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class BudgetBillingEnrollmentRequest extends GenericCredentialsRequest {
    public BudgetBillingEnrollmentRequest() {
    }

    public BudgetBillingEnrollmentRequest(final String brand) {
        super(brand);
    }
}
