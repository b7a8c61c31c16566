/*
 * Credentials request adding only an empty constructor and one that forwards the brand upward.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class BudgetBillingInfoRequest extends GenericCredentialsRequest {
    public BudgetBillingInfoRequest() {
    }

    public BudgetBillingInfoRequest(final String brand) {
        super(brand);
    }
}
