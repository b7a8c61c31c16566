/*
 * Fixes StitchCallback to a Retrofit Response result; AccountDashBoardFragment's @Subscribe method
 * takes this class to handle an add-enrollment completion.
 */
package com.caltavik.smeco.dto.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import retrofit.client.Response;

public class AddEnrollmentCallback extends StitchCallback<Response> {

	public AddEnrollmentCallback(StitchServiceManager serviceManager, String servicePath) {
		super(serviceManager, servicePath);
	}
}
