/*
 * Checks WSIWeatherWidget's reaction to broadcasts that carry data or failures, to deletion and
 * disabling, and to clicks. sendData fetches real weather through the data layer from the feed and
 * passes it in an UPDATE_WIDGET_WITH_DATA broadcast. cells joins the three forecast cells so that
 * one assertion covers them.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Parcelable;

import com.kmsp.android.weather.R;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.weather.ui.SplashScreen;

import org.junit.Test;

public class WSIWeatherWidgetTest extends WeatherTestSupport {

	/**
	 * Needs startFeed first, since the weather is fetched from the feed at LATITUDE, LONGITUDE;
	 * the unit travels as the id returned by getValueResId, not as the enum.
	 */
	private void sendData(final TemperatureUnit unit) throws Exception {
		final Parcelable weatherInfo = app.getDataLayerAccessor().getWeatherDataProvider()
				.getWeatherInfo(LATITUDE, LONGITUDE);
		send(new Intent("com.kmsp.android.weather.UPDATE_WIDGET_WITH_DATA")
				.putExtra("weatherInfo_key", weatherInfo)
				.putExtra("homeLocation_key", "New York")
				.putExtra("tempUnit_key", unit.getValueResId()));
	}

	/**
	 * Joins the three forecast cells with |, for example 3 PM|4 PM|5 PM; a missing cell view
	 * throws instead of comparing.
	 */
	private String cells(final int widgetId) {
		return widgetText(widgetId, R.id.weather_widget_temp_0) + "|" + widgetText(widgetId, R.id.weather_widget_temp_1)
				+ "|" + widgetText(widgetId, R.id.weather_widget_temp_2);
	}

	@Test
	public void dataShowsPlaceTemperatureAndForecastCells() throws Exception {
		final int widgetId = placeWidget();
		startFeed();
		sendData(TemperatureUnit.F);
		assertEquals("New York", widgetText(widgetId, R.id.weather_widget_location));
		assertEquals("41°F", widgetText(widgetId, R.id.weather_widget_temp));
		// With no forecast preference stored for this widget, the cells show hours.
		assertEquals("3 PM|4 PM|5 PM", cells(widgetId));

		// The forecast choice is stored per widget under the prefix plus the widget id, and daily
		// turns the cells into weekdays.
		prefs.edit().putString(app.getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId,
				"daily").commit();
		sendData(TemperatureUnit.C);
		// 41°F is (41 − 32) × 5 / 9 = 5°C, so the same document gives both readings.
		assertEquals("5°C", widgetText(widgetId, R.id.weather_widget_temp));
		assertEquals("WED|THU|FRI", cells(widgetId));
	}

	@Test
	public void failureActionsShowTheirMessages() {
		final int widgetId = placeWidget();
		// Each failure action gets the package action prefix and is sent in turn to the same
		// widget, so each message has to replace the one before.
		final String[][] cases = {
			{"UPDATE_WIDGET_GPS_FAILED", app.getString(R.string.gps_location_retrieving_failed)},
			{"UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION", app.getString(R.string.location_retrieving_failed)},
			{"STATION_NOT_CONFIGURED_WIDGET", app.getString(R.string.station_not_configured_message)}};
		for (String[] c : cases) {
			send("com.kmsp.android.weather." + c[0]);
			assertEquals(c[1], widgetText(widgetId, R.id.widget_failure_info_line));
		}

		send(new Intent("com.kmsp.android.weather.UPDATE_WIDGET_NO_DATA").putExtra("homeLocationName_key", "Nowhere"));
		assertEquals("Nowhere", widgetText(widgetId, R.id.weather_widget_location));
		// The no-data case is checked in the last forecast cell, temp_2, not in
		// weather_widget_temp.
		assertEquals(app.getString(R.string.no_temp_data), widgetText(widgetId, R.id.weather_widget_temp_2));
	}

	@Test
	public void deletingTheLastWidgetRemovesItsPreferenceAndDisablesIt() {
		// Widget 7 is never placed; the deletion broadcast alone is expected to remove its stored
		// choice.
		final String key = app.getString(R.string.weather_widget_forecast_pref_key_prefix) + 7;
		prefs.edit().putString(key, "daily").commit();
		// setClass makes the intent explicit, delivering the system widget action straight to
		// WSIWeatherWidget.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WSIWeatherWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		assertFalse(prefs.contains(key));

		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WSIWeatherWidget.class));
		// Disabling is expected to broadcast WEATHER_WIDGET_DISABLED exactly once.
		assertEquals(1, sent("com.kmsp.android.weather.WEATHER_WIDGET_DISABLED"));
	}

	@Test
	public void tapOpensSplashScreenAndConfigureOpensConfiguration() {
		final int widgetId = placeWidget();
		// A failure update is sent first so the widget holds views to click.
		send("com.kmsp.android.weather.UPDATE_WIDGET_GPS_FAILED");

		widgetView(widgetId, R.id.weather_widget_holder).performClick();
		assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		widgetView(widgetId, R.id.weather_widget_configure).performClick();
		final Intent configure = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherWidgetConfigurationActivity.class.getName(), configure.getComponent().getClassName());
		// The configuration activity has to receive the id of the clicked widget; 0 is what is
		// read when the extra is missing.
		assertEquals(widgetId, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}
}
