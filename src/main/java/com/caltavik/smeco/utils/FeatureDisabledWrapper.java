package com.caltavik.smeco.utils;

import androidx.annotation.NonNull;

import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.service.ConfigManager;

public class FeatureDisabledWrapper {
    /**
     * Returns true when the config holds a disabled message for the requested feature.
     *
     * @param requestedFeature - key of the feature to look up in the config
     */
    public static boolean isFeatureDisabled(@NonNull String requestedFeature) {
        // Any non-null message, even an empty one, marks the feature disabled.
        return ConfigManager.getInstance((SmecoApp)SmecoApp.getContext()).getConfig().getDisabledMessage(requestedFeature) != null;
    }

    /**
     * Returns null when the feature is enabled, matching isFeatureDisabled.
     */
    public static String getDisabledMessage(@NonNull String requestedFeature) {
        return ConfigManager.getInstance((SmecoApp)SmecoApp.getContext()).getConfig().getDisabledMessage(requestedFeature);
    }
}
