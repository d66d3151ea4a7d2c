/*
 * Fetches weather for a coordinate pair from a JSON feed over HTTP, parses it into a WeatherInfo
 * and caches the last result by place. getWeatherInfo decides whether the cache still applies,
 * load builds the request and turns every failure into null, and parse maps the document onto the
 * value objects. All cache fields are read and written under the instance lock.
 */
package com.belronor.android.weather.ui;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.kmsp.android.weather.R;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.utils.Statics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Loads weather data of a place from the weather feed and keeps the last loaded data, which
 * is reused for the same place for fifteen minutes.
 * 
 * <br>The feed's address is the string resource weather_feed_url, or the preference of the
 * same name when set.
 * 
 */
public class WeatherDataProvider {

	private static final String TAG = WeatherDataProvider.class.getSimpleName();

	private final Context context;
	/**
	 * The last load's result, with the place string and time it was made for. Null here also means
	 * the last load failed.
	 */
	private WeatherInfo weatherInfo;
	private String weatherInfoPlace;
	private long weatherInfoTime;

	public WeatherDataProvider(final Context context) {
		this.context = context;
	}

	/**
	 * @return the weather data of the place, or null when the feed fails or has none
	 */
	public synchronized WeatherInfo getWeatherInfo(final double latitude, final double longitude) {
		// Coordinates are rounded to two decimals, so 40.712 and 40.714 both give lat=40.71 and
		// share one cache entry. Locale.US keeps a dot as the decimal separator.
		final String place = String.format(Locale.US, "lat=%.2f&lon=%.2f", latitude, longitude);
		final long now = System.currentTimeMillis();

		// Reloads when nothing is cached, when the place changed, or when fifteen minutes (900000
		// ms) have passed. A failed load stores null, so the next call tries again.
		if (weatherInfo == null || !place.equals(weatherInfoPlace)
				|| now - weatherInfoTime >= AlarmManager.INTERVAL_FIFTEEN_MINUTES) {
			weatherInfo = load(place);
			weatherInfoPlace = place;
			weatherInfoTime = now;
		}
		return weatherInfo;
	}

	/**
	 * @return the last loaded weather data, or null
	 */
	public synchronized WeatherInfo getLoadedWeatherInfo() {
		return weatherInfo;
	}

	public synchronized void invalidateWeatherData() {
		// Clears only the data, so the next getWeatherInfo call reloads even for the same place.
		weatherInfo = null;
	}

	private WeatherInfo load(final String place) {
		final String address = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("weather_feed_url", context.getString(R.string.weather_feed_url));
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(address + "?" + place
					+ "&lang=" + Locale.getDefault().getLanguage()).openConnection();
			try {
				// Any status other than 200 gives null without reading the body. The finally block
				// still disconnects.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				try (InputStream in = connection.getInputStream()) {
					return parse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			if (ConfigInfo.DEBUG) {
				Log.e(TAG, "load :: " + place, e);
			}
			return null;
		}
	}

	private WeatherInfo parse(final JSONObject document) throws Exception {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
		// Times are read as GMT so each Date holds the feed's local wall time: 07:00 in the feed
		// formats back as 07:00 in GMT on any device.
		format.setTimeZone(Statics.GMT);

		// A missing current object gives null conditions, and missing arrays give empty lists or
		// an empty map. A record lacking a required field throws, and the whole load fails.
		final JSONObject current = document.optJSONObject("current");
		final CurrentConditions conditions = current == null ? null : new CurrentConditions(
				current.getInt("tempF"), current.getInt("tempC"), current.getString("icon"));

		final List<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();
		final JSONArray hourly = document.optJSONArray("hourly");
		for (int i = 0; hourly != null && i < hourly.length(); i++) {
			final JSONObject record = hourly.getJSONObject(i);
			hourlyForecasts.add(new HourlyForecast(record.getString("icon"),
					format.parse(record.getString("validDateLocal"))));
		}

		final SortedMap<Integer, DailyForecast> dailyForecasts = new TreeMap<Integer, DailyForecast>();
		final JSONArray daily = document.optJSONArray("daily");
		for (int i = 0; daily != null && i < daily.length(); i++) {
			final JSONObject record = daily.getJSONObject(i);
			// A repeated day key replaces the earlier record.
			dailyForecasts.put(record.getInt("day"), new DailyForecast(record.getString("icon"),
					format.parse(record.getString("validDateLocal"))));
		}

		final List<WeatherAlert> alerts = new ArrayList<WeatherAlert>();
		final JSONArray alertArray = document.optJSONArray("alerts");
		for (int i = 0; alertArray != null && i < alertArray.length(); i++) {
			final JSONObject record = alertArray.getJSONObject(i);
			alerts.add(new WeatherAlert(record.getString("id"), record.getString("headline")));
		}

		return new WeatherInfo(conditions, hourlyForecasts, dailyForecasts, alerts);
	}
}
