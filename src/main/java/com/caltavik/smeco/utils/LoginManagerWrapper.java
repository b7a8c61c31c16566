/*
 * Lazily creates one shared LoginManager on first use, configured with the inactivity threshold
 * read from the config at that moment. Later config changes don't reach it.
 */
package com.caltavik.smeco.utils;

import com.caltavik.sdkcore.manager.LoginManager;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.service.ConfigManager;

public class LoginManagerWrapper {
    public static LoginManager loginManager;

    public static LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = new LoginManager(ConfigManager.getInstance((SmecoApp) SmecoApp.getContext())
                    .getConfig().getInactivityThresholdInMinutes());
        }
        return loginManager;

    }

}
