/*
 * Types the result as Retrofit's client Response, distinct from the OkHttp Response used by the
 * delete and remove callbacks.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import retrofit.client.Response;

public class GetBillPDFCallback extends StitchCallback<Response> {
    public GetBillPDFCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
