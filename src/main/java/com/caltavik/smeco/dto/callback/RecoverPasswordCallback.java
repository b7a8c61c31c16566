/*
 * Binds StitchCallback to an OkHttp Response, giving password recovery its own callback class; the
 * constructor only forwards the manager and path.
 */
package com.caltavik.smeco.dto.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.okhttp.Response;

public class RecoverPasswordCallback extends StitchCallback<Response> {

	public RecoverPasswordCallback(StitchServiceManager serviceManager, String servicePath) {
		super(serviceManager, servicePath);
	}
}
