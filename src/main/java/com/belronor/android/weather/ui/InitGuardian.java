/*
 * A one-way flag that WeatherApp sets after building its accessors; volatile so other threads see
 * it.
 */
package com.belronor.android.weather.ui;

/**
 * Tells whether the application has built its data layer.
 * 
 */
public class InitGuardian {

	private volatile boolean initialized;

	public boolean isInitialized() {
		return initialized;
	}

	void setInitialized() {
		initialized = true;
	}
}
