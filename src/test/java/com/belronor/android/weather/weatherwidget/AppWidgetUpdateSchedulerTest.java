/*
 * Checks the alarms and alert handling that broadcasts to the app produce, reading them back
 * through the Robolectric alarm shadow that WeatherTestSupport exposes. A saved home is expected
 * to get one repeating update every half hour. With no home (My Location) the app is expected to
 * set a one-shot update plus a GPS renewal. CONTINUE_SCHEDULE is expected to start counting from
 * the last successful update.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

public class AppWidgetUpdateSchedulerTest extends WeatherTestSupport {

	/**
	 * Reads the action of the intent wrapped in an alarm's PendingIntent, which is how the tests
	 * tell the update alarm from the GPS renewal.
	 */
	private static String action(final ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getAction();
	}

	@Test
	public void savedHomeRepeatsUpdateEveryHalfHour() {
		setHome("New York", 40.71f);
		send("com.kmsp.android.weather.WAKE_UP_WIDGET");

		final List<ScheduledAlarm> alarms = alarms().getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals("com.kmsp.android.weather.UPDATE_WEATHER_WIDGET", action(alarms.get(0)));
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.get(0).interval);
	}

	@Test
	public void myLocationUpdatesOnceNowAndRenewsGpsHalfAnHourLater() {
		// With no home saved, the test expects the update to be one-shot (interval 0) and
		// RENEW_GPS to fall 1,800,000 ms after it.
		send("com.kmsp.android.weather.WAKE_UP_WIDGET");

		final List<ScheduledAlarm> alarms = alarms().getScheduledAlarms();
		assertEquals(2, alarms.size());
		assertEquals("com.kmsp.android.weather.UPDATE_WEATHER_WIDGET", action(alarms.get(0)));
		assertEquals("com.kmsp.android.weather.RENEW_GPS", action(alarms.get(1)));
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.get(1).triggerAtTime - alarms.get(0).triggerAtTime);
		assertEquals(0, alarms.get(0).interval);
	}

	@Test
	public void continueScheduleStartsAtLastSuccessPlusHalfHour() {
		setHome("New York", 40.71f);
		prefs.edit().putLong("last_successful_update_time", System.currentTimeMillis() - 10 * 60 * 1000).commit();
		send("com.kmsp.android.weather.CONTINUE_SCHEDULE");

		// The last success was 10 minutes ago, and adding the 30-minute period leaves 20 minutes
		// from now on the elapsed-realtime clock; the 5-second tolerance absorbs the time the test
		// itself takes.
		final long expected = SystemClock.elapsedRealtime() + 20 * 60 * 1000;
		assertTrue(Math.abs(alarms().peekNextScheduledAlarm().triggerAtTime - expected) < 5000);
	}

	@Test
	public void renewGpsWithoutNewFixSetsNoAlarm() {
		// With no last known fix nothing is scheduled; after giveFix the same broadcast yields two
		// alarms.
		send("com.kmsp.android.weather.RENEW_GPS");
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		giveFix();
		send("com.kmsp.android.weather.RENEW_GPS");
		assertEquals(2, alarms().getScheduledAlarms().size());

		// both alarms fall due while the device stays put
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			alarms().fireAlarm(alarm);
		}
		// The fix is unchanged since the previous renewal, so the test expects no new alarm.
		send("com.kmsp.android.weather.RENEW_GPS");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void acknowledgeAlertAcknowledgesLastActiveAlert() throws Exception {
		startFeed();
		// Loading weather from the feed is expected to record a1 as the last active alert before
		// the broadcast clears it.
		app.getDataLayerAccessor().getWeatherDataProvider().getWeatherInfo(LATITUDE, LONGITUDE);
		assertEquals("a1", app.getLastActiveAlert().getId());

		send("com.kmsp.android.weather.ACKNOWLEDGE_ALERT");
		assertNull(app.getLastActiveAlert());
	}
}
