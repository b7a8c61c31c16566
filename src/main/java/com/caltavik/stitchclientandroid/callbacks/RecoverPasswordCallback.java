/*
 * Types the result as a List of MappedString; errors carry the server's message and title when a
 * non-500 error body parses.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.MappedString;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

public class RecoverPasswordCallback extends StitchCallback<List<MappedString>> {

    public RecoverPasswordCallback(StitchServiceManager manager_, String context_) {
        super(manager_, context_);
    }
}
