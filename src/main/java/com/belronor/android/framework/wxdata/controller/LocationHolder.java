/*
 * The home getters switch on whether a name is kept: with one, the name and coordinates come from
 * the default preferences; without one, they come from the mobile fix. Only LocationManager in
 * this package sets that fix.
 */
package com.belronor.android.framework.wxdata.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.kmsp.android.weather.R;

/**
 * Holds the home location, kept in the default preferences as a name and coordinates,
 * and the device's last mobile location. With no home kept, home is "My Location",
 * the device's position.
 * 
 */
public class LocationHolder {

	private static final String KEY_HOME_NAME = "home_location_name";
	private static final String KEY_HOME_LATITUDE = "home_location_latitude";
	private static final String KEY_HOME_LONGITUDE = "home_location_longitude";

	private final Context context;
	private final SharedPreferences prefs;
	/**
	 * Volatile because LocationManager writes the fix and the getters read it, possibly on other
	 * threads.
	 */
	private volatile Location mobileLocation;

	public LocationHolder(final Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isMobileLocationHome() {
		// Presence of the name key alone decides the mode. A kept name with no coordinates gives 0
		// for each.
		return !prefs.contains(KEY_HOME_NAME);
	}

	public String getHomeLocationName() {
		return prefs.getString(KEY_HOME_NAME, context.getString(R.string.my_location));
	}

	public double getHomeLatitude() {
		// In mobile mode a fix must be kept before this call, as the widget service checks first.
		// Coordinates are stored as floats, so only about seven significant digits survive.
		return isMobileLocationHome() ? mobileLocation.getLatitude() : prefs.getFloat(KEY_HOME_LATITUDE, 0);
	}

	public double getHomeLongitude() {
		return isMobileLocationHome() ? mobileLocation.getLongitude() : prefs.getFloat(KEY_HOME_LONGITUDE, 0);
	}

	public Location getMobileLocation() {
		return mobileLocation;
	}

	void setMobileLocation(final Location mobileLocation) {
		this.mobileLocation = mobileLocation;
	}
}
