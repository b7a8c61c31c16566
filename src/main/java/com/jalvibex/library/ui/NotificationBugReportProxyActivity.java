package com.jalvibex.library.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import com.jalvibex.library.JalvibexInternal;
import com.jalvibex.library.MainThread;

/**
 * Opened from the notification only to trigger the report dialog; it never shows its own UI.
 */
public final class NotificationBugReportProxyActivity extends JalvibexBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Finishes right away. The post runs the dialog after onCreate returns.
        finish();
        MainThread.post(JalvibexInternal::showReportDialog);
    }

    /**
     * Overrides the base class so this activity is not recreated on night-mode changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Configuration changes are ignored here: the night-mode bits are cleared, so the base
        // class does not recreate this activity.
        Configuration config = new Configuration(newConfig);
        config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        super.onConfigurationChanged(config);
    }

}
