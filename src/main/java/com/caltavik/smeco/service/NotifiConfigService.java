/*
 * Retrofit 1 endpoint for a config.json under a caller-supplied segment: path "abc" requests
 * /abc/config.json, with the result delivered to the callback.
 */
package com.caltavik.smeco.service;

import com.caltavik.smeco.dto.callback.NotifiConfigurationCallback;

import retrofit.http.GET;
import retrofit.http.Path;

public interface NotifiConfigService {

    @GET("/{path}/config.json")
    void getConfiguration(@Path("path") String path, NotifiConfigurationCallback callback);
}
