package com.caltavik.notifiui;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Implemented by the app to give the notification UI its StitchServiceManager.
 */
public interface StitchApplication {

    StitchServiceManager getNotifiStitchManager();
}
