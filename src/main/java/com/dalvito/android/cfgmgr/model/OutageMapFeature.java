/*
 * A feature that adds zoom levels (default, tablet, maximum and minimum) and a default latitude
 * and longitude to the base Feature settings, all read from the feature's own JSON object.
 */
package com.dalvito.android.cfgmgr.model;

import org.json.JSONObject;

public class OutageMapFeature extends Feature {

	/**
	 * Map zooms and latitude/longitude coordinates in case they need to be set
	 * remotely.
	 */
	private int mapZoom;
	/**
	 * Like mapZoom, these start at 0 until decode finds a value, and they keep their current value
	 * through any decode whose JSON omits the key.
	 */
	private int tabletMapZoom;
	private int mapMaxZoom;
	private int mapMinZoom;
	private double defaultLat;
	private double defaultLng;

	@Override
	public String toString() {
		// Numbers print as quoted strings after the base fields, for example "mapZoom":"12".
		return super.toString() + ", \"mapZoom\":" + '"' + mapZoom + '"' + ", \"tabletMapZoom\":" + '"' + tabletMapZoom
				+ '"' + ", \"mapMaxZoom\":" + '"' + mapMaxZoom + '"' + ", \"mapMinZoom\":" + '"' + mapMinZoom + '"'
				+ ", \"defaultLat\":" + '"' + defaultLat + '"' + ", \"defaultLng\":" + '"' + defaultLng + '"';
	}

	/**
	 * Base fields are decoded first. Each zoom then goes through optInt with its current value as
	 * fallback, so a missing or non-numeric key leaves it unchanged. The coordinates go through
	 * decodeDouble, which is also given the current value as fallback.
	 */
	@Override
	public void decode(JSONObject root) {
		super.decode(root);
		if (root != null) {
			mapZoom = root.optInt("mapZoom", mapZoom);

			tabletMapZoom = root.optInt("tabletMapZoom", tabletMapZoom);
			mapMaxZoom = root.optInt("mapMaxZoom", mapMaxZoom);
			mapMinZoom = root.optInt("mapMinZoom", mapMinZoom);
			defaultLat = decodeDouble(root, "defaultLat", defaultLat);
			defaultLng = decodeDouble(root, "defaultLng", defaultLng);
		}
	}

	public double getDefaultLat() {
		return defaultLat;
	}

	public double getDefaultLng() {
		return defaultLng;
	}

	public int getMapMaxZoom() {
		return mapMaxZoom;
	}

	public int getMapMinZoom() {
		return mapMinZoom;
	}

	public int getMapZoom() {
		return mapZoom;
	}

	public int getTabletMapZoom() {
		return tabletMapZoom;
	}

	public void setDefaultLat(double defaultLat) {
		this.defaultLat = defaultLat;
	}

	public void setDefaultLng(double defaultLng) {
		this.defaultLng = defaultLng;
	}

	public void setMapMaxZoom(int mapMaxZoom) {
		this.mapMaxZoom = mapMaxZoom;
	}

	public void setMapMinZoom(int mapMinZoom) {
		this.mapMinZoom = mapMinZoom;
	}

	public void setMapZoom(int mapZoom) {
		this.mapZoom = mapZoom;
	}

	public void setTabletMapZoom(int tabletMapZoom) {
		this.tabletMapZoom = tabletMapZoom;
	}
}
