/*
 * Types the result as UserResponse; success also stores any UserAuthToken header on the manager
 * through the inherited handler.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.UserResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class AuthenticateUserCallback extends StitchCallback<UserResponse> {
    public AuthenticateUserCallback(StitchServiceManager manager, String context) {
        super(manager, context);
    }
}
