/*
 * Checks that a feed document is read into WeatherInfo fields, and that a place the feed does not
 * answer gives null. The app, feed and coordinates come from WeatherTestSupport.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.weather.weatherwidget.WeatherTestSupport;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherDataProviderTest extends WeatherTestSupport {

	@Test
	public void feedDocumentIsReadIntoWeatherInfo() throws Exception {
		startFeed();
		final WeatherInfo info = app.getDataLayerAccessor().getWeatherDataProvider().getWeatherInfo(LATITUDE, LONGITUDE);

		assertEquals(41, info.getCurrentConditions().getTempF());
		assertEquals(5, info.getCurrentConditions().getTempC());
		assertEquals(3, info.getHourlyForecasts().size());
		assertEquals("28", info.getHourlyForecasts().get(1).getIconCode());
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Formatting in GMT yields the feed's local wall time, because parse reads times in GMT.
		assertEquals("2026-12-16 07:00", format.format(info.getDailyForecasts().get(1).getValidDateLocal()));
		assertEquals("Winter storm warning", info.getAlerts().get(0).getHeadline());
	}

	@Test
	public void placeTheFeedLacksGivesNull() throws Exception {
		startFeed();
		// The null comes from load, which returns null for a non-200 response or any failure.
		assertNull(app.getDataLayerAccessor().getWeatherDataProvider().getWeatherInfo(1, 2));
	}
}
