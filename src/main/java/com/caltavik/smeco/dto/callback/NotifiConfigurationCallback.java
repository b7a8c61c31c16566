/*
 * Receives the notification configuration over Retrofit and, on success, hands its map of hidden
 * programs straight to the IfactorNotifi singleton. The failure handler is empty, so a failed
 * request leaves the earlier setting in place.
 */
package com.caltavik.smeco.dto.callback;

import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.smeco.dto.response.NotifiConfigResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotifiConfigurationCallback implements Callback<NotifiConfigResponse> {

    @Override
    public void success(NotifiConfigResponse notifiConfigResponse, Response response) {
        IfactorNotifi.getInstance().setHiddenProgramsForChannel(notifiConfigResponse.getHideProgramsForChannel());
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
