package com.dalvito.android.cfgmgr;

import android.view.View;
import android.widget.Toast;

import com.dalvito.android.cfgmgr.util.Log;

import java.util.Arrays;

/**
 * Debug tool: a long press on the attached view switches the manager to its next environment
 * (e.g. TEST to PRODUCTION and back) and reloads that environment's configuration from the cache
 * or the bundled file, which posts the manager to registered listeners.
 */
public class ConfigurationSwitcher {

	private final ConfigurationManager manager;
	private final boolean debugOnly;
	private final boolean downloadOnSwitch;
	private final boolean showToast;

	/**
	 * @param manager the manager whose environment is switched
	 * @param debugOnly attach only when the manager was created with isDebug
	 * @param downloadOnSwitch after the reload, download the new environment's configuration
	 * @param showToast tell the new environment, its URL and where its configuration came from
	 */
	public ConfigurationSwitcher(ConfigurationManager manager, boolean debugOnly, boolean downloadOnSwitch, boolean showToast) {
		this.manager = manager;
		this.debugOnly = debugOnly;
		this.downloadOnSwitch = downloadOnSwitch;
		this.showToast = showToast;
	}

	public void attachView(View view) {
		if (debugOnly && !Log.isDebug()) {
			return;
		}
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				switchToNextEnvironment();
				return true;
			}
		});
	}

	private void switchToNextEnvironment() {
		String[] names = manager.getEnvironmentNames();
		Arrays.sort(names);
		String next = names[(Arrays.asList(names).indexOf(manager.getEnvironment()) + 1) % names.length];
		Log.i("switching configuration environment to " + next);
		manager.setEnvironment(next);
		manager.loadSavedConfig(true);
		if (downloadOnSwitch) {
			manager.loadCloudConfigAsync();
		}
		if (showToast) {
			Toast.makeText(manager.getContext(), next + " (" + (manager.isUsingBundled() ? "bundled" : "cached") + ")\n"
					+ manager.getUrlFromEnvironment(next), Toast.LENGTH_LONG).show();
		}
	}
}
