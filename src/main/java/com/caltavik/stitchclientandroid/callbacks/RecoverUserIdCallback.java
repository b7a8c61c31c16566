/*
 * Raw StitchCallback subclass; the inherited failure handler logs a non-null Retrofit error
 * message under RETROFIT ERROR.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class RecoverUserIdCallback  extends StitchCallback {
    public RecoverUserIdCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
