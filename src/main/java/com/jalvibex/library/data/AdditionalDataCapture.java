package com.jalvibex.library.data;

import android.app.Activity;

/**
 * Set by the app to gather its own data from the activity before a report is prepared; it must
 * run done when finished.
 */
public interface AdditionalDataCapture {
    void capture(Activity activity, Runnable done);
}
