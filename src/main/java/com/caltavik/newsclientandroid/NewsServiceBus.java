/*
 * Holds one shared Otto event bus that also starts news requests through a Retrofit service and
 * tracks whether a JSON feed request is pending. The service and path come from NewsServiceManager
 * when the singleton is first built. startService records the callback and enqueues the call.
 * NewsCallback then calls serviceCompleted and posts itself on this bus, or cancelService marks
 * the callback canceled and clears it. startXmlService instead sends results straight to its own
 * listener and is never recorded.
 */
package com.caltavik.newsclientandroid;

import com.caltavik.newsclientandroid.callback.NewsCallback;
import com.caltavik.newsclientandroid.callback.NewsFeedCallback;
import com.caltavik.newsclientandroid.callback.XmlNewsFeedCallback;
import com.caltavik.newsclientandroid.manager.NewsServiceManager;
import com.caltavik.newsclientandroid.model_xml.News;
import com.caltavik.newsclientandroid.service.NewsFeedService;
import com.squareup.otto.Bus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NewsServiceBus extends Bus {

    private static NewsServiceBus instance;
    private NewsCallback newsFeedCallback;
    private NewsFeedService restService;
    private String path;

    protected NewsServiceBus() {
        // The cast throws ClassCastException if the manager's service is not a NewsFeedService;
        // service and path are read once, so later manager changes are not seen.
        restService = (NewsFeedService) NewsServiceManager.getInstance().getService();
        path = NewsServiceManager.getInstance().getPath();
    }

    // Singleton instance holder
    public static synchronized NewsServiceBus getInstance() {
        if (instance == null) {
            instance = new NewsServiceBus();
        }

        return instance;
    }

    public void startService(NewsFeedCallback newsFeedCallback) {
        // A call made while a request is pending is ignored, and the callback passed in is never
        // invoked.
        if (this.newsFeedCallback == null) {
            this.newsFeedCallback = newsFeedCallback;

            restService.getNewsFeed(path).enqueue(newsFeedCallback);
        }
    }

    public void startXmlService(final XmlNewsFeedCallback cb) {
        // XML requests are not stored in newsFeedCallback, so isServiceRunning and cancelService
        // do not see them.
        if (newsFeedCallback == null)
            restService.getXmlNewsFeed(path).enqueue(new Callback<News>() {
                @Override
                public void onResponse(Call<News> call, Response<News> response) {
                    cb.onResponse(response.body(),false);
                }

                @Override
                public void onFailure(Call<News> call, Throwable t) {
                    cb.onResponse(null,true);
                }
            });
    }

    public void cancelService() {
        if (newsFeedCallback != null) {
            newsFeedCallback.Cancel();
            this.newsFeedCallback = null;
        }

    }

    public boolean isServiceRunning() {
        return newsFeedCallback != null;
    }

    public void serviceCompleted() {
        this.newsFeedCallback = null;
    }

}
