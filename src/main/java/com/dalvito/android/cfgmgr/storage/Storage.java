package com.dalvito.android.cfgmgr.storage;

/**
 * Key-value store where the manager caches each environment's configuration and its etag.
 */
public interface Storage {
	void remove(String key);
	boolean getBoolean(String key, boolean defaultValue);
	void putBoolean(String key, boolean value);
	String getString(String key, String defaultValue);
	void putString(String key, String value);
	int getInt(String key, int defaultValue);
	void putInt(String key, int value);
}
