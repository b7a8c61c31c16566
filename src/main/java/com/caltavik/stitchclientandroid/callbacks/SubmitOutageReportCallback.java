/*
 * Raw StitchCallback subclass; subscribers read any body as an untyped Object and check hasError
 * for failure.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Callback Class for Outage Reports
 */
public class SubmitOutageReportCallback extends StitchCallback {
    public SubmitOutageReportCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }

}
