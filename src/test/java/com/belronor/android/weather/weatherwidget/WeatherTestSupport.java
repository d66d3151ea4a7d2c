/*
 * Sets up a fresh WeatherApp and its default preferences before each test, and stops the feed
 * server afterwards. Subclasses put state in place with startFeed, setHome and giveFix. They drive
 * the app with send and runService, and read results through widgetText, notification, alarms,
 * state and sent. send and runService both idle the main looper, so work the app posts there has
 * run before the next assertion.
 */
package com.belronor.android.weather.weatherwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.kmsp.android.weather.R;
import com.belronor.android.weather.ui.WeatherApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;

import stubs.WeatherFeedServer;

/**
 * Shared set-up of the Robolectric tests: the application, its preferences, placed widgets,
 * the stub weather feed, and broadcasts routed by the manifest.
 * 
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WeatherTestSupport {

	/** Place of the sample feed document. */
	protected static final double LATITUDE = 40.7128;
	/**
	 * Longitude of that same place.
	 */
	protected static final double LONGITUDE = -74.006;

	/**
	 * Reassigned before each test by setUpApp from the Robolectric application, cast to
	 * WeatherApp.
	 */
	protected WeatherApp app;
	protected SharedPreferences prefs;
	/**
	 * Null until startFeed runs; stopFeed checks it so that tests which never start the feed tear
	 * down without error.
	 */
	private HttpServer feed;

	@Before
	public void setUpApp() {
		app = (WeatherApp)RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void stopFeed() {
		if (feed != null) {
			// A delay of 0 means stop does not wait for open exchanges to finish.
			feed.stop(0);
		}
	}

	/**
	 * Starts the stub feed on the sample documents of stubs/feed and points the app at it.
	 */
	protected void startFeed() throws IOException {
		// Port 0 lets the system pick a free port, which is read back from the server address to
		// build the URL. The relative folder is resolved against the working directory of the test
		// run.
		feed = WeatherFeedServer.start(new File("stubs/feed"), 0);
		prefs.edit().putString("weather_feed_url",
				"http://127.0.0.1:" + feed.getAddress().getPort() + "/weather").commit();
	}

	protected void setHome(final String name, final float latitude) {
		// Only the name and latitude vary; the longitude is always -74.01.
		prefs.edit().putString("home_location_name", name).putFloat("home_location_latitude", latitude)
				.putFloat("home_location_longitude", -74.01f).commit();
	}

	protected void giveFix() {
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LATITUDE);
		location.setLongitude(LONGITUDE);
		// The fix is stamped with the current time and set as the last known GPS location.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	protected void send(final Intent intent) {
		app.sendBroadcast(intent);
		// Idling runs the receivers, and whatever they post to the main looper, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void send(final String action) {
		send(new Intent(action));
	}

	protected int sent(final String action) {
		// Counts every recorded broadcast with that action since the test began, including ones
		// the test sent itself, so callers count only actions that the app alone sends.
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	protected int placeWidget() {
		// Creates a WSIWeatherWidget with the weather_widget layout and returns its new id for the
		// view lookups below.
		return shadowOf(AppWidgetManager.getInstance(app)).createWidget(WSIWeatherWidget.class,
				R.layout.weather_widget);
	}

	protected View widgetView(final int widgetId, final int viewId) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(viewId);
	}

	protected String widgetText(final int widgetId, final int viewId) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView)widgetView(widgetId, viewId)).getText().toString();
	}

	protected Notification notification() {
		// Returns null when nothing was posted under that id, which
		// statusBarOffPostsNoNotification relies on.
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(16764091);
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
	}

	protected int state(final Class<?> component) {
		// Reads the component's enabled setting, which is COMPONENT_ENABLED_STATE_DEFAULT until
		// something sets it.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
	}

	/**
	 * Fires the alarm that falls due and runs the service that it starts.
	 */
	protected void runDueUpdate() {
		// Firing the alarm that is due first only records the service start; getNextStartedService
		// then takes that intent off the list so it can be run.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		runService(shadowOf(app).getNextStartedService());
	}

	protected void runService(final Intent intent) {
		// After create, onHandleIntent is called directly on the test thread, so the work runs
		// synchronously with no worker thread; the same intent is also the one the service is
		// built with.
		Robolectric.buildService(WSIWeatherDataService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
