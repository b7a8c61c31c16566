/*
 * Types the result as UserResponse, the same type AuthenticateUserCallback uses; adds nothing
 * beyond forwarding the constructor.
 */
package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.dto.response.UserResponse;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class UserAccountDetailsCallback extends StitchCallback<UserResponse> {
    public UserAccountDetailsCallback(StitchServiceManager manager, String context) {
        super(manager, context);
    }
}
