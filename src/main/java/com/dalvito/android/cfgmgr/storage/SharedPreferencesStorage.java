/*
 * Stores and reads boolean, string and int values by key in a SharedPreferences instance given at
 * construction or replaced later through initialize or the setter. Each write or remove opens a
 * fresh editor, applies one change and calls commit, which writes synchronously, so each change is
 * persisted on its own before the method returns. Reads hand the caller's default straight
 * through, and it is returned when the key is absent.
 */
package com.dalvito.android.cfgmgr.storage;

import android.content.SharedPreferences;

/**
 * A convenient wrapper for the default android SharedPreferences logic
 */
public class SharedPreferencesStorage implements Storage {
	private SharedPreferences sharedPreferences;
	public SharedPreferencesStorage(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}
	/**
	 * Only swaps the backing preferences; values held in the previous instance are not copied
	 * over.
	 */
	public void initialize(SharedPreferences sharedPreferences) {
		this.setSharedPreferences(sharedPreferences);
	}
	@Override
	public void remove(String key) {
		SharedPreferences.Editor sharedPreferencesEditor  = this.sharedPreferences.edit();
		sharedPreferencesEditor.remove(key);
		sharedPreferencesEditor.commit();
	}
	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		// If the key holds a value of a different type, SharedPreferences throws
		// ClassCastException rather than returning the default.
		return this.sharedPreferences.getBoolean(key, defaultValue);
	}
	@Override
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor sharedPreferencesEditor  = this.sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean(key, value);
		sharedPreferencesEditor.commit();
	}
	@Override
	public String getString(String key, String defaultValue) {
		return this.sharedPreferences.getString(key, defaultValue);
	}
	@Override
	public void putString(String key, String value) {
		SharedPreferences.Editor sharedPreferencesEditor  = this.sharedPreferences.edit();
		sharedPreferencesEditor.putString(key,value);
		sharedPreferencesEditor.commit();
	}
	@Override
	public int getInt(String key, int defaultValue) {
		return this.sharedPreferences.getInt(key, defaultValue);
	}
	@Override
	public void putInt(String key, int value) {
		SharedPreferences.Editor sharedPreferencesEditor  = this.sharedPreferences.edit();
		sharedPreferencesEditor.putInt(key,value);
		sharedPreferencesEditor.commit();
	}
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}
	
}
