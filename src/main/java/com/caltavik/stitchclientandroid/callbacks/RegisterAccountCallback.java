/*
 * Types the result as a List of MappedString, the same result type RecoverPasswordCallback uses;
 * behaviour is inherited.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.MappedString;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

public class RegisterAccountCallback extends StitchCallback<List<MappedString>> {

    public RegisterAccountCallback(StitchServiceManager manager, String context) {
        super(manager, context);
    }
}
