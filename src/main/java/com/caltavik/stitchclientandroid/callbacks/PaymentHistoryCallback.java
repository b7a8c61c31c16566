/*
 * Types the result as PaymentResponse; the inherited success handler leaves the error fields
 * untouched.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.PaymentResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class PaymentHistoryCallback extends StitchCallback<PaymentResponse> {
    public PaymentHistoryCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }

}
