/*
 * Callback for the six activity lifecycle events, each given the activity concerned; creation also
 * receives the saved instance state bundle.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityEventListener {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
