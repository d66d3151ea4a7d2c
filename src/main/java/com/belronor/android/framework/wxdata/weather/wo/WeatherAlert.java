/*
 * An alert's id and headline. WeatherApp stores the id to remember acknowledged alerts, and the
 * headline is shown in the status bar notification.
 */
package com.belronor.android.framework.wxdata.weather.wo;

import java.io.Serializable;

/**
 * A weather alert issued for a place.
 * 
 */
public class WeatherAlert implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String headline;

	public WeatherAlert(final String id, final String headline) {
		this.id = id;
		this.headline = headline;
	}

	public String getId() {
		return id;
	}

	public String getHeadline() {
		return headline;
	}
}
