/*
 * Bundles one place's parsed weather as built by WeatherDataProvider.parse. It travels between
 * components as a Parcelable whose parcel form is plain Java serialization of the whole object.
 * Every object it holds, including the list and map, must therefore be Serializable, or writing it
 * fails.
 */
package com.belronor.android.framework.wxdata.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.io.Serializable;
import java.util.List;
import java.util.SortedMap;

/**
 * Weather data of one place: current conditions, hourly and daily forecasts and alerts.
 * Daily forecasts are keyed by day, 0 being today.
 * 
 */
public class WeatherInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private final CurrentConditions currentConditions;
	private final List<HourlyForecast> hourlyForecasts;
	/**
	 * Keys come from the feed's day field. The TreeMap the parser builds keeps them in ascending
	 * order.
	 */
	private final SortedMap<Integer, DailyForecast> dailyForecasts;
	private final List<WeatherAlert> alerts;

	public WeatherInfo(final CurrentConditions currentConditions,
			final List<HourlyForecast> hourlyForecasts,
			final SortedMap<Integer, DailyForecast> dailyForecasts,
			final List<WeatherAlert> alerts) {
		this.currentConditions = currentConditions;
		this.hourlyForecasts = hourlyForecasts;
		this.dailyForecasts = dailyForecasts;
		this.alerts = alerts;
	}

	public CurrentConditions getCurrentConditions() {
		return currentConditions;
	}

	public List<HourlyForecast> getHourlyForecasts() {
		return hourlyForecasts;
	}

	public SortedMap<Integer, DailyForecast> getDailyForecasts() {
		return dailyForecasts;
	}

	public List<WeatherAlert> getAlerts() {
		return alerts;
	}

	@Override
	public int describeContents() {
		// No file descriptors are held, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Writes the entire object graph as one serialized value. CREATOR reads it back with
		// readSerializable, so the two sides must stay paired.
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {

		@Override
		public WeatherInfo createFromParcel(final Parcel source) {
			return (WeatherInfo) source.readSerializable();
		}

		@Override
		public WeatherInfo[] newArray(final int size) {
			return new WeatherInfo[size];
		}
	};
}
