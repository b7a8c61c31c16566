/*
 * Downloads the configuration again from the activity lifecycle. On each resume it compares
 * elapsed realtime with the time of the last refresh, and once the configured frequency has passed
 * it records the new time and asks the manager to refresh. The other lifecycle callbacks do
 * nothing.
 */
package com.dalvito.android.cfgmgr.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.dalvito.android.cfgmgr.ConfigurationManager;

/**
 * Downloads the configuration again when an activity resumes and refreshFrequencyInSeconds have
 * passed since the manager was created or last refreshed.
 */
public class ConfigurationRefresher implements Application.ActivityLifecycleCallbacks {

	private final ConfigurationManager manager;
	private long lastRefresh;

	public ConfigurationRefresher(ConfigurationManager manager) {
		this.manager = manager;
		// Starting the clock at construction means the first refresh waits one full interval after
		// the refresher is created.
		this.lastRefresh = SystemClock.elapsedRealtime();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		long now = SystemClock.elapsedRealtime();
		// The frequency is in seconds, so it is multiplied by 1000L to compare in milliseconds
		// with long arithmetic; a frequency of 300 needs 300000 ms since lastRefresh. Elapsed
		// realtime is unaffected by wall-clock changes.
		if (now - lastRefresh >= manager.getConfiguration().getRefreshFrequencyInSeconds() * 1000L) {
			// The time is recorded before the refresh starts, so a resume during the download does
			// not start another one until a full interval has passed again.
			lastRefresh = now;
			manager.refreshConfiguration();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
