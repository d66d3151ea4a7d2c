/*
 * Wraps one LocationHolder created per instance and refreshes its mobile fix from the system
 * location service on request. checkUpdateMobileLocation picks the most recent last known fix
 * among enabled providers and hands it to the holder. The widget service then reads the home
 * coordinates from that holder.
 */
package com.belronor.android.framework.wxdata.controller;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;

/**
 * Keeps the home location and follows the device's position through Android's location
 * providers.
 * 
 */
public class LocationManager {

	private static final String TAG = LocationManager.class.getSimpleName();

	private final Context context;
	private final LocationHolder locationHolder;

	public LocationManager(final Context context) {
		this.context = context;
		this.locationHolder = new LocationHolder(context);
	}

	public boolean isInitialized() {
		return locationHolder != null;
	}

	public LocationHolder getLocationHolder() {
		return locationHolder;
	}

	/**
	 * Reads the newest last known fix of the enabled location providers and keeps it as the
	 * mobile location when it differs from the kept one, or always when forced.
	 * 
	 * @return whether a fix was kept
	 */
	public synchronized boolean checkUpdateMobileLocation(final boolean force) {
		// The method is synchronized so two refreshes cannot read and replace the kept fix at the
		// same time.
		final android.location.LocationManager systemManager =
			(android.location.LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		// Only enabled providers are asked. With none enabled, or none holding a fix, newest stays
		// null and nothing is kept.
		for (String provider : systemManager.getProviders(true)) {
			final Location location = systemManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}

		final Location kept = locationHolder.getMobileLocation();
		// Only coordinates are compared, not time. Kept (10, 20) and a newer fix at (10, 20) give
		// differs false, so the newer fix is kept only when force is true.
		final boolean differs = newest != null && (kept == null
				|| kept.getLatitude() != newest.getLatitude()
				|| kept.getLongitude() != newest.getLongitude());

		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "checkUpdateMobileLocation: newest = " + newest + "; differs = " + differs);
		}

		if (newest != null && (differs || force)) {
			locationHolder.setMobileLocation(newest);
			return true;
		}
		return false;
	}
}
