/*
 * Opens WeatherWidgetConfigurationActivity for widget 7. A pick is expected to store the forecast
 * choice for that widget alone, return RESULT_OK with the id, broadcast WEATHER_WIDGET_ENABLED and
 * finish. Backing out is expected to cancel and store nothing.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.kmsp.android.weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WeatherWidgetConfigurationActivityTest extends WeatherTestSupport {

	private ActivityController<WeatherWidgetConfigurationActivity> open(final int widgetId) {
		// setup runs the activity through create, start and resume, so its list is ready for
		// clicks.
		return Robolectric.buildActivity(WeatherWidgetConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
	}

	private String key(final int widgetId) {
		// The same per-widget key that WSIWeatherWidgetTest writes by hand.
		return app.getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId;
	}

	@Test
	public void pickingDailyStoresItForThatWidgetOnly() {
		final WeatherWidgetConfigurationActivity activity = open(7).get();
		// Position 1 of the list is expected to stand for the daily forecast.
		shadowOf(activity.getListView()).performItemClick(1);

		assertEquals("daily", prefs.getString(key(7), null));
		// Checking widget 8 shows that the key includes the widget id and is not shared.
		assertFalse(prefs.contains(key(8)));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(1, sent("com.kmsp.android.weather.WEATHER_WIDGET_ENABLED"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingWithoutPickCancels() {
		final ActivityController<WeatherWidgetConfigurationActivity> controller = open(7);
		controller.get().onBackPressed();

		// Backing out without a pick is expected to set RESULT_CANCELED, which tells the widget
		// host not to add the widget.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		assertFalse(prefs.contains(key(7)));
	}
}
