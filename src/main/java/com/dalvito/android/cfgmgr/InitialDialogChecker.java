/*
 * Registers itself for every activity's lifecycle at construction and decides on each resume
 * whether to show the configuration's dialog. The current dialog, the answered flag, the exclusion
 * list and the postpone callback are shared across all activities. A resume shows a dialog only
 * for a listed, non-excluded activity and only while none is showing. A pause dismisses and
 * forgets the dialog, so the next resume builds a fresh one from the current configuration.
 */
package com.dalvito.android.cfgmgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalvito.android.cfgmgr.model.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the configuration's initial dialog (initialDialog and initialDialogMessage) when one of the
 * checked activities resumes, unless it is excluded: informational until acknowledged,
 * upgrade_optional until postponed, upgrade_required every time and not cancelable. The upgrade
 * button opens the app's store page.
 */
@SuppressWarnings("rawtypes")
class InitialDialogChecker implements Application.ActivityLifecycleCallbacks {

	private final ConfigurationManager manager;
	private final List<Class> activitiesToCheck;
	private final List<Class> exclusions = new ArrayList<>();
	private ConfigurationManager.UpgradeDialogCallback postponeCallback;
	private AlertDialog dialog;
	/**
	 * Set once the user acknowledges or postpones and never reset, so it lasts for this object's
	 * lifetime; it does not suppress upgrade_required.
	 */
	private boolean answered;

	InitialDialogChecker(Application application, ConfigurationManager manager, List<Class> activitiesToCheck) {
		this.manager = manager;
		this.activitiesToCheck = activitiesToCheck;
		application.registerActivityLifecycleCallbacks(this);
	}

	Boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	void setOptionalUpgradePostponeCallback(ConfigurationManager.UpgradeDialogCallback callback) {
		this.postponeCallback = callback;
	}

	void addExclusions(List<Class> activities) {
		exclusions.addAll(activities);
	}

	void removeExclusions(boolean removeAll, List<Class> activities) {
		if (removeAll) {
			exclusions.clear();
		} else {
			exclusions.removeAll(activities);
		}
	}

	@Override
	public void onActivityResumed(final Activity activity) {
		// Matches on the exact class, so a subclass of a listed activity is not checked.
		if (!activitiesToCheck.contains(activity.getClass()) || exclusions.contains(activity.getClass()) || isShowing()) {
			return;
		}
		Config config = manager.getConfiguration();
		Config.InitialDialog type = config.getInitialDialog();
		// For example, after OK on an informational dialog answered is true and later resumes
		// return here, while upgrade_required passes this check and shows again.
		if (type == Config.InitialDialog.none || (answered && type != Config.InitialDialog.upgrade_required)) {
			return;
		}
		// Not cancelable, so back or an outside touch cannot close the dialog; only a button can.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(config.getInitialDialogMessage())
				.setCancelable(false);
		if (type == Config.InitialDialog.informational) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					answered = true;
				}
			});
		} else {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// This OK does not set answered, so an optional upgrade dialog comes back on
					// the next resume unless it was postponed.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				}
			});
			if (type == Config.InitialDialog.upgrade_optional) {
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						answered = true;
						if (postponeCallback != null) {
							postponeCallback.onOptionalUpgradePostpone();
						}
					}
				});
			}
		}
		dialog = builder.show();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// The dialog belongs to the activity's window; it is shown again on the next resume.
		if (isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when nothing was showing, so isShowing stays false until the next resume
		// shows a dialog.
		dialog = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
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
