/*
 * Checks that STATION_CONFIGURED and STATION_NOT_CONFIGURED switch the update scheduler, status
 * receiver and connectivity receiver on or off together. When the station is configured, the UGC
 * form activity follows the ugc_enabled preference; when it is not configured, the activity is
 * off.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.kmsp.android.weather.R;
import com.belronor.android.weather.ui.UGCExternalFormSubmissionActivity;

import org.junit.Test;

public class StationConfigurationBroadcastReceiverTest extends WeatherTestSupport {

	/**
	 * These are the components the two broadcasts enable or disable as a group; the UGC activity
	 * is checked apart because its state also depends on ugc_enabled.
	 */
	private static final Class<?>[] DEPENDENT = {AppWidgetUpdateScheduler.class,
		AppWidgetStatusBroadcastReceiver.class, ConnectivityChangeBroadcastReceiver.class};

	@Test
	public void stationConfiguredEnablesDependentComponents() {
		prefs.edit().putBoolean("ugc_enabled", true).commit();
		send("com.kmsp.android.weather.STATION_CONFIGURED");
		for (Class<?> component : DEPENDENT) {
			assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(component));
		}
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(UGCExternalFormSubmissionActivity.class));

		// With ugc_enabled now false, the second broadcast is expected to turn the form activity
		// off again, so the setting is read on each broadcast.
		prefs.edit().putBoolean("ugc_enabled", false).commit();
		send("com.kmsp.android.weather.STATION_CONFIGURED");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(UGCExternalFormSubmissionActivity.class));
	}

	@Test
	public void stationNotConfiguredDisablesComponentsAndTellsTheWidget() {
		final int widgetId = placeWidget();
		send("com.kmsp.android.weather.STATION_NOT_CONFIGURED");
		for (Class<?> component : DEPENDENT) {
			assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(component));
		}
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(UGCExternalFormSubmissionActivity.class));

		// Robolectric only records a started service, so the service is run here before the widget
		// text is read; a widget was placed first so there is one to update.
		runService(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.station_not_configured_message),
				widgetText(widgetId, R.id.widget_failure_info_line));
	}
}
