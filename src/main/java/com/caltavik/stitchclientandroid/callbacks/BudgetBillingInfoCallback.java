/*
 * Types the result as BudgetBillingInfoResponse; a canceled instance neither stores the body nor
 * posts to the bus.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.BudgetBillingInfoResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class BudgetBillingInfoCallback extends StitchCallback<BudgetBillingInfoResponse> {
    public BudgetBillingInfoCallback(StitchServiceManager manager, String context) {
        super(manager, context);
    }
}
