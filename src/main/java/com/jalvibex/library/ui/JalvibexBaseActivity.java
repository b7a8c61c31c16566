/*
 * Base activity that recreates itself when a configuration change reports night mode as on or off,
 * and lazily builds one FeedbackLayouts per instance for subclasses to build their layouts with.
 */
package com.jalvibex.library.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.jalvibex.library.FeedbackLayouts;

public class JalvibexBaseActivity extends Activity
{
    private FeedbackLayouts mLayoutBuilder;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Only the night-mode bits of uiMode decide the outcome; YES and NO both recreate, while
        // UNDEFINED and every other value leave the activity as is.
        int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (nightMode)
        {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                this.recreate();

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
        }
    }

    /**
     * Created on first use from this activity and reused for its lifetime.
     */
    protected FeedbackLayouts getLayoutBuilder()
    {
        if (mLayoutBuilder == null)
        {
            mLayoutBuilder = FeedbackLayouts.from(this);
        }

        return mLayoutBuilder;
    }
}
