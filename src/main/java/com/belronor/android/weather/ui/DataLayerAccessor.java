/*
 * Holds the single LocationManager and WeatherDataProvider that WeatherApp builds at start. Every
 * component reaching them through the application object therefore shares the same mobile fix and
 * the same weather cache.
 */
package com.belronor.android.weather.ui;

import com.belronor.android.framework.wxdata.controller.LocationManager;

/**
 * Gives access to the location and weather data parts of the application.
 * 
 */
public class DataLayerAccessor {

	private final LocationManager locationManager;
	private final WeatherDataProvider weatherDataProvider;

	public DataLayerAccessor(final LocationManager locationManager,
			final WeatherDataProvider weatherDataProvider) {
		this.locationManager = locationManager;
		this.weatherDataProvider = weatherDataProvider;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public WeatherDataProvider getWeatherDataProvider() {
		return weatherDataProvider;
	}
}
