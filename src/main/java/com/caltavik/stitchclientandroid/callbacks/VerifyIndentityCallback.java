/*
 * Raw StitchCallback subclass; failures are posted to the bus with the error flag set.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class VerifyIndentityCallback extends StitchCallback {
    public VerifyIndentityCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
