/*
 * Types the result as OkHttp's Response; all success and failure handling comes from
 * StitchCallback.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.okhttp.Response;

public class RemoveContactCallback extends StitchCallback<Response> {
    public RemoveContactCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
