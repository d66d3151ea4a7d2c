/*
 * Holds the current temperature in both Fahrenheit and Celsius as the feed gives them, plus the
 * icon code. Nothing is converted; the reader picks the field for the chosen unit.
 */
package com.belronor.android.framework.wxdata.weather.wo;

import java.io.Serializable;

/**
 * Current weather conditions of a place.
 * 
 */
public class CurrentConditions implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int tempF;
	private final int tempC;
	private final String iconCode;

	public CurrentConditions(final int tempF, final int tempC, final String iconCode) {
		this.tempF = tempF;
		this.tempC = tempC;
		this.iconCode = iconCode;
	}

	public int getTempF() {
		return tempF;
	}

	public int getTempC() {
		return tempC;
	}

	public String getIconCode() {
		return iconCode;
	}
}
