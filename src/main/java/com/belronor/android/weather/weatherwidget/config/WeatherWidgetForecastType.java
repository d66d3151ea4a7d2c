/*
 * Maps a widget's stored forecast-type text back to a constant by comparing it with each
 * constant's string resource. The configuration activity also uses the constants' ordinals as list
 * positions, so their order matters.
 */
package com.belronor.android.weather.weatherwidget.config;

import android.content.Context;

import com.kmsp.android.weather.R;

/**
 * Forecast shown in the widget's cells, stored per widget as the text of its value string.
 * 
 */
public enum WeatherWidgetForecastType {
	HOURLY(R.string.weather_widget_forecast_type_hourly),
	DAILY(R.string.weather_widget_forecast_type_daily);

	private final int valueResId;

	private WeatherWidgetForecastType(final int valueResId) {
		this.valueResId = valueResId;
	}

	/**
	 * @return id of the string resource holding the type's value text
	 */
	public int getValueResId() {
		return valueResId;
	}

	/**
	 * @return the type whose value text equals the given string, or null
	 */
	public static WeatherWidgetForecastType getTypeByValue(final Context context, final String value) {
		for (WeatherWidgetForecastType type : values()) {
			// A stored value matching no resource text gives null after the loop.
			if (context.getString(type.valueResId).equals(value)) {
				return type;
			}
		}
		return null;
	}
}
