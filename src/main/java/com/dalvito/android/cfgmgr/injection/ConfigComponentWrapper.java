package com.dalvito.android.cfgmgr.injection;

import android.app.Application;
import android.content.Context;

import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.dalvito.android.cfgmgr.service.Downloader;
import com.dalvito.android.cfgmgr.service.JSONDownloader;
import com.dalvito.android.cfgmgr.storage.SharedPreferencesStorage;
import com.dalvito.android.cfgmgr.storage.Storage;

import dagger.Component;
import dagger.Module;
import dagger.Provides;

/**
 * Dagger 2 wiring for the manager's injected fields: the downloader and the storage of the
 * application given to getComponent. Dagger's generated injector lives in the manager's package,
 * so it can set the package-private fields.
 */
public final class ConfigComponentWrapper {

	/** Shared preferences file holding the cached configurations and their etags. */
	private static final String PREFERENCES_NAME = "com.dalvito.android.cfgmgr";
	/** Connect and read timeout of a configuration download (Config's default service timeout). */
	private static final int DOWNLOAD_TIMEOUT_MS = 60 * 1000;

	private ConfigComponentWrapper() {
	}

	public static ConfigComponent getComponent(Application application) {
		return DaggerConfigComponentWrapper_ConfigComponent.builder()
				.configModule(new ConfigModule(application))
				.build();
	}

	@Component(modules = ConfigModule.class)
	public interface ConfigComponent {
		void inject(ConfigurationManager manager);
	}

	@Module
	public static class ConfigModule {
		private final Application application;

		ConfigModule(Application application) {
			this.application = application;
		}

		@Provides
		Downloader provideDownloader() {
			return new JSONDownloader(application, DOWNLOAD_TIMEOUT_MS);
		}

		@Provides
		Storage provideStorage() {
			return new SharedPreferencesStorage(application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
		}
	}
}
