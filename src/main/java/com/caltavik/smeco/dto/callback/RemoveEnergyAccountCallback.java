/*
 * Binds StitchCallback to an OkHttp Response, giving energy account removal its own callback
 * class; the constructor only forwards the manager and path.
 */
package com.caltavik.smeco.dto.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.okhttp.Response;

public class RemoveEnergyAccountCallback extends StitchCallback<Response> {

  public RemoveEnergyAccountCallback(StitchServiceManager serviceManager, String path) {
    super(serviceManager, path);
  }
}
