/*
 * Runs the full start path once and prints the result instead of asserting. The feed and fix are
 * set up, a widget is placed and enabled, and the due update runs through the service.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.Notification;

import com.kmsp.android.weather.R;

import org.junit.Test;

/**
 * The start: under Robolectric, the host, places a widget fed by the stub weather feed and
 * prints what the widget and the status bar show. The test command leaves it out.
 * 
 */
public class WidgetStartExample extends WeatherTestSupport {

	@Test
	public void start() throws Exception {
		startFeed();
		giveFix();
		final int widgetId = placeWidget();
		send("com.kmsp.android.weather.WEATHER_WIDGET_ENABLED");
		runDueUpdate();

		// Collects the location, the current temperature and the three forecast cells, each
		// followed by " | ", so the printed line ends with a separator.
		final StringBuilder widget = new StringBuilder();
		for (int viewId : new int[] {R.id.weather_widget_location, R.id.weather_widget_temp,
				R.id.weather_widget_temp_0, R.id.weather_widget_temp_1, R.id.weather_widget_temp_2}) {
			widget.append(widgetText(widgetId, viewId)).append(" | ");
		}
		System.out.println("Widget: " + widget);
		// Throws a NullPointerException if the update posted no notification, since notification()
		// then returns null.
		System.out.println("Status bar: " + notification().extras.getString(Notification.EXTRA_TITLE) + " | "
				+ notification().extras.getString(Notification.EXTRA_TEXT) + " | "
				+ notification().extras.getString(Notification.EXTRA_SUB_TEXT));
	}
}
