/*
 * Types the result as GetLoginTokenResponse; the inherited success handler also copies a
 * UserAuthToken header to the manager.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.GetLoginTokenResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class GetLoginTokenCallback extends StitchCallback<GetLoginTokenResponse> {
    public GetLoginTokenCallback(StitchServiceManager manager, String context_) {
        super(manager, context_);
    }
}
