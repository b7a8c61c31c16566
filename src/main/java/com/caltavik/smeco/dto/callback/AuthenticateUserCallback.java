/*
 * Binds StitchCallback to a UserResponse result, so user authentication calls get a callback class
 * of their own that is told apart from others by type.
 */
package com.caltavik.smeco.dto.callback;

import com.caltavik.smeco.model.UserResponse;
import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

public class AuthenticateUserCallback extends StitchCallback<UserResponse> {

  public AuthenticateUserCallback(StitchServiceManager serviceManager, String servicePath) {
    super(serviceManager, servicePath);
  }
}
