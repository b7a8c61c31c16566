/*
 * Loads the app's remote configuration once through ConfigurationManager, choosing the production
 * or test source by SmecoApp.isProduction(). The first getInstance builds the manager and keeps
 * the Config read at construction, which StitchManager and NotifiConfigServiceManager use for URLs
 * and timeouts. It also serves as the manager's error handler, logging features that cannot be
 * found.
 */
package com.caltavik.smeco.service;

import android.util.Log;

import com.caltavik.smeco.SmecoApp;
import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.dalvito.android.cfgmgr.model.Config;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager implements ConfigurationManager.ErrorHandler{
    private static final String TEST_URL_BASE = "https://config-test.example/test/";
    private static final String PRODUCTION_URL_BASE = "https://config.example/production/";
    private static ConfigManager instance;

    private Config config;
    private ConfigurationManager manager;

    public static ConfigManager getInstance(SmecoApp context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    private ConfigManager(SmecoApp context) {
        final String PRODUCTION_ENV = "PRODUCTION";
        final String TEST_ENV = "TEST";
        Map<String, String> environmentURLs = new HashMap<>();
        // Each environment's URL is its base plus the file name the library derives for that
        // environment; both are registered and the environment key passed below selects between
        // them.
        environmentURLs.put(PRODUCTION_ENV, PRODUCTION_URL_BASE + ConfigurationManager.getConfigFileNameForEnv(context, PRODUCTION_ENV));
        environmentURLs.put(TEST_ENV, TEST_URL_BASE + ConfigurationManager.getConfigFileNameForEnv(context, TEST_ENV));
        String environment = context.isProduction() ? PRODUCTION_ENV : TEST_ENV;
        // Library logging is on only in non-release builds.
        boolean loggingOn = !context.isRelease();
        manager = new ConfigurationManager(context,loggingOn, environmentURLs, environment, this);
        this.config = manager.getConfiguration();
    }

    @Override
    public void onFeatureNotFound(String featureName, String reason) {
        Log.i("ConfigManager", "onFeatureNotFound: feature [" + featureName + "], reason [" + reason + "]");
    }

    public Config getConfig() {
        return config;
    }

    public ConfigurationManager getManager(){
        return manager;
    }
}
