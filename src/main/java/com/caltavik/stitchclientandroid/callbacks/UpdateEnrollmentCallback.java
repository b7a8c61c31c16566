/*
 * Types the result as a List of Enrollment, unlike AddEnrollmentsCallback's ArrayList; handling is
 * entirely inherited from StitchCallback.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

public class UpdateEnrollmentCallback extends StitchCallback<List<Enrollment>> {
    public UpdateEnrollmentCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
