/*
 * Builds the shared settings and data-layer objects once per process and exposes them to
 * activities and the widget service. It also picks the alert for the notification: it filters the
 * loaded weather data against the acknowledged ids kept in the default preferences.
 */
package com.belronor.android.weather.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The application: builds the data layer and the settings at start and keeps track of the
 * weather alerts the user has acknowledged.
 * 
 */
public class WeatherApp extends Application {

	private static final String KEY_ACKNOWLEDGED_ALERTS = "acknowledged_alerts";

	private final InitGuardian initGuardian = new InitGuardian();
	private DataLayerAccessor dataLayerAccessor;
	private SettingsAccessor settingsAccessor;

	@Override
	public void onCreate() {
		super.onCreate();
		settingsAccessor = new SettingsAccessor(this);
		dataLayerAccessor = new DataLayerAccessor(new LocationManager(this), new WeatherDataProvider(this));
		// Set last, so isInitialized turns true only after both accessors are assigned.
		initGuardian.setInitialized();
	}

	public DataLayerAccessor getDataLayerAccessor() {
		return dataLayerAccessor;
	}

	public SettingsAccessor getSettingsAccessor() {
		return settingsAccessor;
	}

	public InitGuardian getInitGuardian() {
		return initGuardian;
	}

	/**
	 * @return the last alert of the loaded weather data that is not acknowledged, or null
	 */
	public WeatherAlert getLastActiveAlert() {
		// Uses the data already loaded and starts no load. With no data loaded, the result is
		// null.
		final WeatherInfo weatherInfo = dataLayerAccessor.getWeatherDataProvider().getLoadedWeatherInfo();
		final Set<String> acknowledged = getPreferences().getStringSet(KEY_ACKNOWLEDGED_ALERTS,
				Collections.<String>emptySet());
		WeatherAlert lastActive = null;
		if (weatherInfo != null) {
			for (WeatherAlert alert : weatherInfo.getAlerts()) {
				if (!acknowledged.contains(alert.getId())) {
					// Later alerts overwrite earlier ones: alerts a, b and c with c acknowledged
					// give b.
					lastActive = alert;
				}
			}
		}
		return lastActive;
	}

	/**
	 * Keeps the alert's id as acknowledged; null does nothing.
	 */
	public void setAlertAcknowledged(final WeatherAlert alert) {
		if (alert != null) {
			final SharedPreferences prefs = getPreferences();
			// Copied into a new set because the set getStringSet returns should not be changed in
			// place, and storing a new instance makes the change persist.
			final Set<String> acknowledged = new HashSet<String>(prefs.getStringSet(KEY_ACKNOWLEDGED_ALERTS,
					Collections.<String>emptySet()));
			acknowledged.add(alert.getId());
			prefs.edit().putStringSet(KEY_ACKNOWLEDGED_ALERTS, acknowledged).commit();
		}
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
}
