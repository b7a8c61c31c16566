package com.jalvibex.library;

/**
 * What the library knows about the app's activities.
 */
public interface JalvibexEnvironment {
    /**
     * Whether activities of this class are left out of the app's own activity count.
     */
    boolean isActivityIgnored(Class<?> activityClass);

    int getStartedActivityCount();
}
