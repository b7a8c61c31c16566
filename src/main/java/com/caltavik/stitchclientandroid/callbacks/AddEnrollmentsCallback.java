/*
 * Types the result as an ArrayList of Enrollment, a concrete list type unlike the List used
 * elsewhere; behaviour is inherited.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.ArrayList;

public class AddEnrollmentsCallback extends StitchCallback<ArrayList<Enrollment>> {

    public AddEnrollmentsCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
