/*
 * Types the result as GetEnrollmentResponse; after success or failure the same instance is posted
 * to StitchServiceBus for subscribers.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.GetEnrollmentResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class GetEnrollmentsCallback extends StitchCallback<GetEnrollmentResponse> {
    public GetEnrollmentsCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
