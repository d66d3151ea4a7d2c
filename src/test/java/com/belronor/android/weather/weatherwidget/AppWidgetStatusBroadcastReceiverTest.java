/*
 * Tests how AppWidgetStatusBroadcastReceiver reacts to widget and status bar switches. When
 * neither a widget nor the notification needs updates, no alarm may remain and the scheduler and
 * connectivity receiver must be disabled. Enabling a placed widget must turn them back on.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.kmsp.android.weather.R;

import org.junit.Test;

public class AppWidgetStatusBroadcastReceiverTest extends WeatherTestSupport {

	/**
	 * Cancelled means no alarm is scheduled and both update components are disabled.
	 */
	private void assertUpdatesCanceled() {
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AppWidgetUpdateScheduler.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ConnectivityChangeBroadcastReceiver.class));
	}

	@Test
	public void statusBarDisabledWithoutWidgetCancelsUpdates() {
		final NotificationManager notifications = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under the same id the weather service uses, so the test can see it removed.
		notifications.notify(16764091, new Notification());
		send("com.kmsp.android.weather.WAKE_UP_WIDGET");

		send("com.kmsp.android.weather.SB_DISABLED");
		assertNull(shadowOf(notifications).getNotification(16764091));
		assertUpdatesCanceled();
	}

	@Test
	public void updatesAreCanceledBeforeSchedulerIsDisabled() {
		send("com.kmsp.android.weather.WAKE_UP_WIDGET");

		// A disabled scheduler gets no broadcast: no cancel may be left queued
		new AppWidgetStatusBroadcastReceiver().onReceive(app, new Intent("com.kmsp.android.weather.SB_DISABLED"));
		assertUpdatesCanceled();
	}

	@Test
	public void widgetDisabledWithStatusBarOffCancelsUpdates() {
		// With the status bar notification off, disabling the widget leaves nothing to update.
		prefs.edit().putBoolean(app.getString(R.string.show_weather_in_sb), false).commit();
		send("com.kmsp.android.weather.WAKE_UP_WIDGET");

		send("com.kmsp.android.weather.WEATHER_WIDGET_DISABLED");
		assertUpdatesCanceled();
	}

	@Test
	public void widgetEnabledResumesUpdates() {
		prefs.edit().putBoolean(app.getString(R.string.show_weather_in_sb), false).commit();
		send("com.kmsp.android.weather.WEATHER_WIDGET_DISABLED");
		// A widget is placed here, so WEATHER_WIDGET_ENABLED must re-enable both components.
		placeWidget();

		send("com.kmsp.android.weather.WEATHER_WIDGET_ENABLED");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(AppWidgetUpdateScheduler.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ConnectivityChangeBroadcastReceiver.class));
		// The next alarm must carry the update action that WSIWeatherDataService handles.
		assertEquals("com.kmsp.android.weather.UPDATE_WEATHER_WIDGET",
				shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getAction());
	}
}
