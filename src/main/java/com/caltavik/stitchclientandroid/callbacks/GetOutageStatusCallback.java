/*
 * Types the result as GetOutageStatusResponse; a "No connectivity" failure reports response code
 * -1 instead of an HTTP status.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.GetOutageStatusResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class GetOutageStatusCallback extends StitchCallback<GetOutageStatusResponse> {
    public GetOutageStatusCallback(StitchServiceManager manager, String context_) {
        super(manager, context_);
    }
}
