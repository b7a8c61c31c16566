/*
 * Types the result as PaymentInfoResponse; on a 500 failure the error message and title stay at
 * their defaults.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.PaymentInfoResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class GetPaymentInfoCallback extends StitchCallback<PaymentInfoResponse> {
    public GetPaymentInfoCallback(StitchServiceManager manager, String context) {
        super(manager, context);
    }
}
