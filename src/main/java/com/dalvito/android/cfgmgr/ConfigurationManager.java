package com.dalvito.android.cfgmgr;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvito.android.cfgmgr.helper.ConfigurationRefresher;
import com.dalvito.android.cfgmgr.injection.ConfigComponentWrapper;
import com.dalvito.android.cfgmgr.model.AdditionalFeature;
import com.dalvito.android.cfgmgr.model.Config;
import com.dalvito.android.cfgmgr.service.Downloader;
import com.dalvito.android.cfgmgr.storage.Storage;
import com.dalvito.android.cfgmgr.util.FileReader;
import com.dalvito.android.cfgmgr.util.Log;
import com.squareup.otto.Bus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>
 * ConfigurationManager is responsible for managing app configuration and utilities needed by the configuration client code without polluting the Application class.
 * Responsibilities include:
 * <ul>
 * <li>Providing an Otto bus for clients to use in listening for configuration changes</li>
 * <li>Loading configuration from storage if previously cached</li>
 * <li>Loading configuration from a bundled local file if not cached, bundled file must follow naming convention</li>
 * <li>Downloading new configuration and caching it when the cloud version is new</li>
 * <li>Notifying clients of Configuration changes via a bus</li>
 * </ul>
 */

@SuppressWarnings("rawtypes")
public final class ConfigurationManager {

	/**
	 * Used only when the package version can't be read. It then forms the version part of every
	 * cache key, so such builds keep reading the config cached under this value.
	 */
	private String appVersion = "1_0_0";

	@Inject
	Downloader downloader;
	@Inject
	Storage storage;

	private Bus bus;
	private String environment;
	private boolean usingBundled;

	private Context context;
	private List<AdditionalFeature> additionalFeatureList;
	private Map<String,String> environmentToUrl;
	private int bundledConfigResourceId;
	private ErrorHandler errorHandler;
	private Config configuration;
	private InitialDialogChecker initialDialogChecker;

	/**
	 * Constructor should be called before any injected or otherwise configured objects are used by the application
	 * @param application
	 * @param isDebug
	 * @param environmentToUrlMap
	 * @param initialEnvironmentName
	 * @param errorHandler
	 */
	public ConfigurationManager(Application application, boolean isDebug,  Map<String, String> environmentToUrlMap, String initialEnvironmentName, ErrorHandler errorHandler) {

		// Must run first: downloader and storage stay null until injected.
		ConfigComponentWrapper.getComponent(application).inject(this);

		setContext(application);
		setErrorHandler(errorHandler);
		// The map must be set before setEnvironment, which checks the name against it. The context
		// must be set before that too, since setEnvironment resolves the bundled resource through
		// it.
		setEnvironmentToUrlMap(environmentToUrlMap);
		setEnvironment(initialEnvironmentName);
		Log.setIsDebug(isDebug);
		application.registerActivityLifecycleCallbacks(new ConfigurationRefresher(this));

		try {
			appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
			// Dots become underscores for key names: "2.3.1" gives "2_3_1", so environment "prod"
			// caches under "prod2_3_1".
			appVersion = appVersion.replace(".", "_");
		} catch (Exception e) {
			Log.e("Failed to find app version", e);
			Log.e("Without an app version specified a new app version will use the previous version of the app's cached config until a new one is retrieved");
		}

	}

	private void setEnvironmentToUrlMap(Map<String, String> environmentToUrlMap) {

		// Each URL is parsed only to reject malformed ones; the caller's map is stored as given. A
		// null map throws NullPointerException. An empty map passes here, but setEnvironment then
		// rejects every name.
		for (String url: environmentToUrlMap.values()) {
			try {
				@SuppressWarnings("unused")
				URL parsedURL = new URL(url);
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException("One or more URLs in environmentToUrlMap Map are malformed.");
			}
		}

		this.environmentToUrl = environmentToUrlMap;
	}

	/**
	 * Return the configuration url as a String based on build environment
	 * @return Url of config json file for that environment
	 */
	protected String getUrlFromEnvironment(String environmentName) {
		return this.environmentToUrl.get(environmentName);
	}

	/**
	 * Return a String array of the Environment names specified by the developer.
	 * @return Array of string names of all environments added by developer.
	 */
	protected String[] getEnvironmentNames() {
		return this.environmentToUrl.keySet().toArray(new String[this.environmentToUrl.size()]);
	}

	/**
	 * Sets the bundled configuration resource id by deriving it from the environment name.
	 */
	private void setBundledConfigResourceId() {

		// getIdentifier returns 0 when no raw resource has that name. That surfaces later, as the
		// RuntimeException in loadBundledConfig, not here.
		this.bundledConfigResourceId = this.context.getResources().getIdentifier(getFallbackResourceName(this.environment), "raw", this.context.getPackageName());
	}

	/**
	 * Utility method that returns the name of the bundled configuration file based on the passed in string
	 * @return String - the name of the fallback resource
	 */
	protected static String getFallbackResourceName(String environment) {
		// "prod" or "PRODUCTION" give "config_android"; "QA" gives "config_android_qa". The
		// version is not part of this name.
		return "config_android" + (isProduction(environment) ? "" : "_" + environment.toLowerCase());
	}

	public boolean isProduction() {
		return isProduction(this.environment);
	}

	/**
	 * Utility method that checks if environment name is a production environment.
	 */
	protected static boolean isProduction(String environmentName) {
		// Comparison is case-insensitive; a null name throws NullPointerException.
		return environmentName.toLowerCase().equals("prod") || environmentName.toLowerCase().equals("production");
	}

	public String getCacheKey() {
		return new StringBuilder()
				.append(this.environment)
				.append(appVersion).toString();
	}

	public String getCachedEtag() {
		// The etag is kept under the config's key plus "Etag", e.g. "prod2_3_1Etag", so a new
		// environment or app version starts with no stored etag.
		return new StringBuilder()
				.append(getCacheKey())
				.append("Etag").toString();
	}

	protected void setEnvironment(String name) {
		if (this.environmentToUrl.containsKey(name)) {
			this.environment = name;
		} else {
			throw new IllegalArgumentException("environmentToUrl Map does not contain environment name: " + name);
		}
		setBundledConfigResourceId();
	}

	public void unRegisterForConfigurationChange(Object object) {
		// The bus exists only after the first registerForConfigurationChange; called earlier, this
		// throws NullPointerException.
		bus.unregister(object);
	}

	public void registerForConfigurationChange(Object object) {

		if (bus == null) {
			// Created lazily. Otto's default Bus requires register, unregister and post to run on
			// the main thread.
			bus = new Bus();
		}

		bus.register(object);
	}

	private String getConfigUrl() {
		return this.environmentToUrl.get(this.environment);
	}

	private void setErrorHandler(ErrorHandler errorHandler) {

		if (errorHandler == null) {
			throw new IllegalArgumentException("Configuration Manager ErrorHandler cannot be null. Consider logging errors to crash reporting tool.");
		} else {
			this.errorHandler = errorHandler;
		}
	}

	private ErrorHandler getErrorHandler() {
		return this.errorHandler;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	protected List<AdditionalFeature> getAdditionalFeatureList() {
		return this.additionalFeatureList;
	}

	protected Context getContext() {
		return this.context;
	}

	public String getEnvironment() {
		return this.environment;
	}

	protected Map<String,String> getEnvironmentToUrlMap() {
		return this.environmentToUrl;
	}

	protected boolean isUsingBundled() {
		return this.usingBundled;
	}

	/**
	 * Returns express configuration object
	 * @return Config
	 */
	public Config getConfiguration() {

		// The first access loads synchronously from cache or bundle and starts the cloud download.
		// Later calls return the held object, which is replaced whenever a download parses.
		if (this.configuration == null) {
			loadConfiguration();
		}

		return this.configuration;
	}

	/**
	 * Loads configuration from the cache or the bundled file and kicks off an async call to update the configuration file if needed
	 */
    private void loadConfiguration() {
    	loadSavedConfig(false);
    	loadCloudConfigAsync();
    }

    public void refreshConfiguration() {
        // Does nothing before the first getConfiguration, so a refresh never triggers the initial
        // synchronous load.
        if (this.configuration != null) { //configuration previously loaded
            //get latest cloud config
            loadCloudConfigAsync();
        }
    }

	protected void setConfiguration(Config configuration) {
		this.configuration = configuration;
	}

	protected JSONObject getSavedConfig() {
		String config;

		try {
			// Failures from either source end up here, including cached text that isn't a JSON
			// object, and are rethrown unchecked.
			config = loadSavedConfig();
			return getJsonObjectFromString(config);
		} catch (Exception e) {
			// Should never happen because bundled config should always exist
			throw new RuntimeException(getEnvironment() + " bundled (fallback) config failed to load.", e);
		}


	}

	protected String loadSavedConfig() {
		// Look for cached config
		String config = storage.getString(getCacheKey(), null);

		// If no config is found, get the bundled config. Good for new app updates.
		if ( config != null) {
			// if there is a saved config file then use it
			this.usingBundled = false;
		} else {
			// no saved config found
			Log.i(getCacheKey() + " cached config not found.");
			// Side effect read by the load log and by isUsingBundled.
			this.usingBundled = true;
		    // saved config not found, load bundled config
			config = loadBundledConfig();
		}

		return config;
	}

	protected String loadBundledConfig() {
		Log.i("loading " + getEnvironment() + " bundled (fallback) config...");

		FileReader reader = new FileReader();
		String config;
		try {
            config = reader.readFileAsString(this.context.getResources(), this.bundledConfigResourceId);
		} catch (Exception e) {
			// Should never happen because bundled config should always exist
			throw new RuntimeException(getEnvironment() + " bundled (fallback) config failed to load.", e);
		}

		return config;
	}

    protected void loadCloudConfigAsync() {

		// The stored etag goes with the request so the server can answer unmodified. When none is
		// stored yet, the default is sent.
		String cachedEtag = storage.getString(getCachedEtag(), "");
		// Only success changes anything; unmodified and failure leave both the cache and the held
		// config as they were.
		downloader.download(getConfigUrl(), cachedEtag, new Downloader.DownloadListener() {
			@Override
			public void success(String configString, String etag) {
				Log.i(getEnvironment() + " config retrieved from cloud...");
				evaluateNewConfig(configString, etag);
			}

			@Override
			public void unmodified() {
				Log.i(getEnvironment() + " config retrieved from cloud and IGNORED: config is not new");
			}

			@Override
			public void failure(String message, Exception e) {
				Log.e(getEnvironment() + " config failed to download from cloud: " + message, e);
			}
		});
    }

	private void addAdditionalFeatures() {

		if(this.additionalFeatureList != null) {
			for(AdditionalFeature feature : this.additionalFeatureList) {
				configuration.add(feature);
			}

			// The list is consumed once and cleared after use, so a later reload builds a Config
			// without these features unless the list is set again.
			this.additionalFeatureList = null;
		}
	}

	/**
	 * Caches newly downloaded config and reloads it into memory
	 * @param configString
	 * @param etag
	 */
	private void evaluateNewConfig(String configString, String etag) {
		Log.i("caching " + getEnvironment() + " config from cloud with " + getCacheKey() + " cache key");

		try {
			new Config().decode(getJsonObjectFromString(configString));
		} catch (Exception e) {
			Log.e("Failed to update " + getEnvironment() + " config due to parsing error", e);
			return;
		}

		// Both values are written before the reload, because loadSavedConfig reads the config back
		// from storage rather than using configString.
		storage.putString(getCacheKey(), configString);
		storage.putString(getCachedEtag(), etag);

		// reload saved config into memory
		loadSavedConfig(true);
	}

	/**
	 * Loads a new config and broadcasts the config change to any clients who are listening for that.
	 * @param hasBeenUpgraded
	 */
	protected synchronized void loadSavedConfig(boolean hasBeenUpgraded) {
		// Synchronized because it runs both from getConfiguration and from the download listener,
		// and both paths write configuration and usingBundled.
		Config newConfig = new Config();
		JSONObject srcConfig = getSavedConfig();

		try {
			// The held config is replaced only after decode succeeds, so a parse error keeps the
			// previous one. getSavedConfig sits outside this try, so its exception propagates
			// instead.
			newConfig.decode(srcConfig);
			this.configuration = newConfig;
			newConfig.setErrorHandler(this.errorHandler);

			addAdditionalFeatures();

			if (this.bus != null && hasBeenUpgraded) {
				// Posts the manager itself, so subscribers take ConfigurationManager as the event
				// type. This happens only for downloaded config, never for the initial load.
				this.bus.post(this);
			}

			try {
				Log.i(getEnvironment() + " config loaded from " + (this.usingBundled ? "bundle" : "cache") + " : ");
				largeLog(srcConfig.toString(2));
			} catch (JSONException e) {
	            e.printStackTrace();
	        }
		} catch (Exception e) {
			Log.e("Failed to update " + getEnvironment() + " config due to parsing error", e);
		}
    }

	// print long string with multiple log lines if necessary (avoids truncation)
	public static void largeLog(String content) {
	    // Android log lines truncate at about 4000 characters, so the text is split: 9000
	    // characters log as 4000, 4000 and 1000.
	    if (content.length() > 4000) {
	        Log.i(content.substring(0, 4000));
	        largeLog(content.substring(4000));
	    } else {
	        Log.i(content);
	    }
	}

	protected static JSONObject getJsonObjectFromString(String configString) throws Exception {
		// A top-level array gives ClassCastException; empty or malformed text gives JSONException.
		Object nextValue = new JSONTokener(configString).nextValue();
		return (JSONObject) nextValue;
	}

	public void setAdditionalFeatureList(List<AdditionalFeature> additionalFeatures) {
		this.additionalFeatureList = additionalFeatures;
	}

	public interface ErrorHandler {
		public void onFeatureNotFound(String featureName, String reason);
	}


	//=============================================
	//			Initial Dialog Stuff
	//=============================================

	/**
	 * Checks if any 'app not supported' dialog is being shown
	 *
	 * @return true if dialog is showing, false if not
	 */
	public Boolean isInitialDialogShowing() {
		// Returns false when registerForInitialDialogCheck was never called.
		if (this.initialDialogChecker != null) {
			return this.initialDialogChecker.isShowing();
		} else {
			return false;
		}
	}

	public void setInitDialogPostponeCallback(UpgradeDialogCallback callback) {
		if (this.initialDialogChecker != null) {
			this.initialDialogChecker.setOptionalUpgradePostponeCallback(callback);
		}
	}

    public void removeInitDialogPostponeCallback() {
        if(this.initialDialogChecker != null) {
            this.initialDialogChecker.setOptionalUpgradePostponeCallback(null);
        }
    }

	/**
	 * Register app to check if application version is supported at launch.
	 * @param application
	 * @param activitiesToCheck - Activity classes handed to the initial dialog checker
	 */
	public void registerForInitialDialogCheck(Application application, List<Class> activitiesToCheck) {
		// Replaces any earlier checker. Exclusions and the postpone callback set on the old one
		// are not carried over.
		this.initialDialogChecker = new InitialDialogChecker(application, this, activitiesToCheck);
	}

	/**
	 * Add activities to be viewed as exclusions for the list of activities to be displayed with an initial dialog from the config file
	 * @param activitiesToCheck activities to add to the exclusions
	 */
	public void addExclusionsToInitialDialogCheck(List<Class> activitiesToCheck) {
		if (this.initialDialogChecker != null) {
			this.initialDialogChecker.addExclusions(activitiesToCheck);
		}
	}

	/**
	 * Remove activities to be viewed as exclusions for the list of activities to be displayed with on initial dialog from the config file
	 * @param removeAll - if true removes everything from the exclusions of activities checked, if false looks at what is passed in from to be removed from the activities exclusions
	 * @param exclusionsToRemove - list of activities to remove from exclusions if removeAll is false
	 */
	public void removeExclusionsFromInitialDialogCheck(boolean removeAll, List<Class> exclusionsToRemove) {
		if (this.initialDialogChecker != null) {
			this.initialDialogChecker.removeExclusions(removeAll, exclusionsToRemove);
		}
	}

	public static String getConfigFileNameForEnv(Application app, String buildEnviromnment) {
		try {
			String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			String baseName = ConfigurationManager.getFallbackResourceName(buildEnviromnment);
			// For "QA" and version "2.3.1" this gives "config_android_qa_2_3_1.json". Unlike the
			// raw resource name, it carries the version and the extension.
			String configName = new StringBuilder()
				.append(baseName)
				.append("_")
				.append(version.replace(".", "_"))
				.append(".")
				.append("json")
				.toString();
			return configName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Cannot find filename. No app version specified: " + e);
		}
	}

	public interface UpgradeDialogCallback {

		/**
		 * Callback passed for when user clicks ask me later button on first dialog from config file
		 */
		void onOptionalUpgradePostpone();
	}

}
