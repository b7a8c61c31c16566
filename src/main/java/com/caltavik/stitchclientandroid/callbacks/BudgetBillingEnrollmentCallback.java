/*
 * Raw StitchCallback subclass; subscribers tell success from failure through the inherited
 * hasError flag.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class BudgetBillingEnrollmentCallback extends StitchCallback {
    public BudgetBillingEnrollmentCallback(StitchServiceManager manager, String context) {
        super(manager, context);
    }
}
