/*
 * Drives WSIWeatherDataService, either directly or through its alarm, and checks what lands in the
 * widget, the status bar notification and the preferences. The cases are a good update, a place
 * the feed lacks, location switched off, no fix, the status bar setting switched off, and an
 * active alert.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.kmsp.android.weather.R;

import org.junit.Test;

public class WSIWeatherDataServiceTest extends WeatherTestSupport {

	/**
	 * This is the action the update alarm carries; runService hands it to the service in place of
	 * a fired alarm.
	 */
	private static final String UPDATE = "com.kmsp.android.weather.UPDATE_WEATHER_WIDGET";

	@Test
	public void alarmUpdatesWidgetAndNotification() throws Exception {
		final int widgetId = placeWidget();
		startFeed();
		giveFix();
		// Enabling the widget schedules the alarm that runDueUpdate then fires; the feed and the
		// fix are set up first because the update uses them.
		send("com.kmsp.android.weather.WEATHER_WIDGET_ENABLED");
		runDueUpdate();

		assertEquals("My Location", widgetText(widgetId, R.id.weather_widget_location));
		assertEquals("41°F", widgetText(widgetId, R.id.weather_widget_temp));
		assertEquals("My Location", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("41°F", notification().extras.getString(Notification.EXTRA_TEXT));
		// A positive time shows the update was counted as a success.
		assertTrue(prefs.getLong("last_successful_update_time", 0) > 0);
	}

	@Test
	public void feedLackingThePlaceGivesNoDataLook() throws Exception {
		final int widgetId = placeWidget();
		startFeed();
		// Latitude 1 combined with the fixed longitude of setHome gives coordinates for which the
		// feed is expected to find no document.
		setHome("Nowhere", 1);
		runService(new Intent(UPDATE));

		assertEquals("Nowhere", widgetText(widgetId, R.id.weather_widget_location));
		assertEquals(app.getString(R.string.no_temp_data), widgetText(widgetId, R.id.weather_widget_temp));
	}

	@Test
	public void noLocationProviderGivesGpsMessage() {
		final int widgetId = placeWidget();
		// Location switched off gives the GPS message, unlike noFixGivesLocationMessage below,
		// where location is on but no fix was given.
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		runService(new Intent(UPDATE));

		assertEquals(app.getString(R.string.gps_location_retrieving_failed),
				widgetText(widgetId, R.id.widget_failure_info_line));
	}

	@Test
	public void noFixGivesLocationMessage() {
		final int widgetId = placeWidget();
		runService(new Intent(UPDATE));

		assertEquals(app.getString(R.string.location_retrieving_failed),
				widgetText(widgetId, R.id.widget_failure_info_line));
	}

	@Test
	public void statusBarOffPostsNoNotification() throws Exception {
		startFeed();
		giveFix();
		// With the show_weather_in_sb setting false, the service is expected to post nothing, so
		// notification() returns null.
		prefs.edit().putBoolean(app.getString(R.string.show_weather_in_sb), false).commit();
		runService(new Intent(UPDATE));

		assertNull(notification());
	}

	@Test
	public void alertHeadlineShownAndDeletingAcknowledges() throws Exception {
		startFeed();
		giveFix();
		runService(new Intent(UPDATE));

		assertEquals("Winter storm warning", notification().extras.getString(Notification.EXTRA_SUB_TEXT));
		// Sending the delete intent only queues its work; idling the main looper runs that work
		// before the alert is checked.
		notification().deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getLastActiveAlert());
	}
}
