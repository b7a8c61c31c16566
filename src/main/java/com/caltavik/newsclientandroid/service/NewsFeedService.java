/*
 * Retrofit endpoints that GET the feed at the given path and parse it as News. encoded=true sends
 * slashes unescaped, and both methods make the same request.
 */
package com.caltavik.newsclientandroid.service;

import com.caltavik.newsclientandroid.model_xml.News;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface NewsFeedService {

    @GET("/{path}")
    Call<News> getXmlNewsFeed(@Path(value = "path", encoded=true) String path);


    @GET("/{path}")
    Call<News> getNewsFeed(@Path(value = "path", encoded=true) String path);


}
