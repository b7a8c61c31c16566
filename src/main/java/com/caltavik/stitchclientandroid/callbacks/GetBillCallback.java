/*
 * Types the result as GetBillResponse; the tag passed in is what serviceRequestCompleted receives
 * on completion.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.GetBillResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class GetBillCallback extends StitchCallback<GetBillResponse> {
    public GetBillCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
