/*
 * Pairs a key in the features section with the Feature subclass that Config.add creates and
 * decodes for it, so callers can use types that the built-in key switch does not map.
 */
package com.dalvito.android.cfgmgr.model;

public class AdditionalFeature {

	private Class featureClass;
	private String key;
	
	public AdditionalFeature(String key, Class featureClass){
		this.key = key;
		this.featureClass = featureClass;
	}
	
	public Class getFeatureClass() {
		return featureClass;
	}
	public String getKey() {
		return key;
	}
	public void setFeatureClass(Class featureClass) {
		this.featureClass = featureClass;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	
}
