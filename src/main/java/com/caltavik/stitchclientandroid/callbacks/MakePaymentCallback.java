/*
 * Types the result as MakePaymentResponse; canceling before completion stops both storage of the
 * result and the bus post.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.MakePaymentResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class MakePaymentCallback extends StitchCallback<MakePaymentResponse> {
    public MakePaymentCallback(StitchServiceManager manager, String context) {
        super(manager, context);
    }
}
