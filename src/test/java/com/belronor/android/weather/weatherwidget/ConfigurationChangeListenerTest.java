/*
 * Checks that locale and time zone change broadcasts both reset the last successful update time
 * and ask for CONTINUE_SCHEDULE once, and that only the locale change drops the cached weather.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.weather.ui.WeatherDataProvider;

import org.junit.Test;

public class ConfigurationChangeListenerTest extends WeatherTestSupport {

	/**
	 * Loads weather first so a cached object exists to compare against. It stores 5 so that
	 * reading 0 afterwards proves the reset rather than a missing key, which would read -1.
	 */
	private WeatherInfo changeConfiguration(final String action) throws Exception {
		startFeed();
		final WeatherDataProvider provider = app.getDataLayerAccessor().getWeatherDataProvider();
		final WeatherInfo loaded = provider.getWeatherInfo(LATITUDE, LONGITUDE);
		prefs.edit().putLong("last_successful_update_time", 5).commit();

		send(action);
		assertEquals(0, prefs.getLong("last_successful_update_time", -1));
		assertEquals(1, sent("com.kmsp.android.weather.CONTINUE_SCHEDULE"));
		return loaded;
	}

	@Test
	public void localeChangedReloadsWeatherData() throws Exception {
		final WeatherInfo loaded = changeConfiguration(Intent.ACTION_LOCALE_CHANGED);
		// assertNotSame compares identity, so a fresh object means the data were fetched again.
		assertNotSame(loaded, app.getDataLayerAccessor().getWeatherDataProvider().getWeatherInfo(LATITUDE, LONGITUDE));
	}

	@Test
	public void timezoneChangedKeepsWeatherData() throws Exception {
		final WeatherInfo loaded = changeConfiguration(Intent.ACTION_TIMEZONE_CHANGED);
		assertSame(loaded, app.getDataLayerAccessor().getWeatherDataProvider().getWeatherInfo(LATITUDE, LONGITUDE));
	}
}
