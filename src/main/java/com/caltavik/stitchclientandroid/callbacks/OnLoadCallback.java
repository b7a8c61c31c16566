/*
 * Types the result as OnLoadResponse; its constructor registers the instance with the manager as
 * an active request.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.OnLoadResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class OnLoadCallback extends StitchCallback<OnLoadResponse> {
    public OnLoadCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
