/*
 * Types the result as OkHttp's Response rather than Retrofit's, which is the type
 * GetBillPDFCallback uses.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.okhttp.Response;

public class DeleteMessageCallback extends StitchCallback<Response> {
    public DeleteMessageCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
