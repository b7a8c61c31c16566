/*
 * Raw StitchCallback subclass; the response body, if any, is kept as an untyped Object by the
 * inherited handler.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Callback Class for Uploading Photos
 */
public class UploadOutagePhotosCallback  extends StitchCallback {
    public UploadOutagePhotosCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
