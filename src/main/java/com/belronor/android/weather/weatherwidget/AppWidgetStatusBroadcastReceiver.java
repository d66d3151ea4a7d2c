/*
 * Decides whether the alarm-driven widget update machinery still has a consumer whenever the
 * status bar notification or the home screen widget is switched on or off. Each broadcast first
 * reads both current states: the notification preference, which defaults to true, and widget
 * presence from WSIWeatherDataService.checkWidgetsEnabled. When neither consumer is left, pending
 * alarms are cancelled and AppWidgetUpdateScheduler and ConnectivityChangeBroadcastReceiver are
 * disabled through the PackageManager. On an enable event those two receivers may be turned back
 * on, and a WAKE_UP_WIDGET broadcast is always sent.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.kmsp.android.weather.R;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.WeatherApp;

/**
 * Receiver for the following events:
 * 
 * <li>"com.kmsp.android.weather.SB_ENABLED",
 * "com.kmsp.android.weather.SB_DISABLED",
 * "com.kmsp.android.weather.WEATHER_WIDGET_ENABLED", and
 * "com.kmsp.android.weather.WEATHER_WIDGET_DISABLED".
 * 
 * <p/>
 * The main purpose of the receiver is to manage orchestration between components
 * if one of the dependent components are disabled.
 * If an application status bar notification is disabled and no weather widgets are placed
 * on the home screen, then it means no one dependent on the widget update mechanism.
 * Unsubscribe from all the widget update triggers and cancel widget updates.
 * Status bar notifications are hidden when the status bar notification is disabled.
 * 
 * <p/>
 * If any by the components were enabled:
 * 
 * <li>Resume all the update mechanism.
 * <li>Send the wake up broadcast to the widget.
 * 
 */
public class AppWidgetStatusBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = AppWidgetStatusBroadcastReceiver.class.getSimpleName();

	/**
	 * Public constructor
	 * 
	 */
	public AppWidgetStatusBroadcastReceiver() {
		super();
	}

	/**
	 * @param context
	 * @param intent received intent object
	 *
	 * @see android.content.BroadcastReceiver#onReceive(Context, Intent)<br><br>
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		final String action = intent.getAction();
		
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive: action = " + action);
		}
		
		final WeatherApp weatherApp = (WeatherApp)context.getApplicationContext();
		
		// Both states are read before branching, because each disable branch only shuts the
		// updates down when the other consumer is also off.
		final boolean statusBarNotificationEnabled = isStatusBarNotificationEnabled(weatherApp);
		final boolean weatherWidgetEnabled = isWeatherWidgetEnabled(context);

		// Notification switched off: the notification is always removed, but updates are stopped
		// only when no widget remains.
		if ("com.kmsp.android.weather.SB_DISABLED".equals(action)) {
			
			hideStatusBarNotifications(context);
			
			if (!weatherWidgetEnabled) {
				disableUpdateBroadcasts(context);
			}
			
		} else if ("com.kmsp.android.weather.WEATHER_WIDGET_DISABLED".equals(action)) {
			// Widget removed: updates are kept running while the status bar notification is still
			// on.
			if (!statusBarNotificationEnabled) {
				disableUpdateBroadcasts(context);
			}
		} else if ("com.kmsp.android.weather.SB_ENABLED".equals(action) ||
				  "com.kmsp.android.weather.WEATHER_WIDGET_ENABLED".equals(action)) {
			
			// Exclusive or, so the receivers are re-enabled only when exactly one consumer is on.
			// For example, notification on and widget off gives true, while both on gives false
			// and leaves the component states unchanged.
			if (statusBarNotificationEnabled ^ weatherWidgetEnabled) {
				setComponentEnabled(AppWidgetUpdateScheduler.class, true, context);
				setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, true, context);
			}

			context.sendBroadcast(new Intent("com.kmsp.android.weather.WAKE_UP_WIDGET"));
		}				
	}

	/**
	 * Changes the manifest-level enabled state of one of this package's components. A disabled
	 * receiver gets no further broadcasts, and DONT_KILL_APP keeps the running process alive while
	 * the setting changes.
	 */
	private void setComponentEnabled(final Class<?> componentClass, 
									 final boolean isEnabled, 
									 final Context c) {
		final ComponentName component = new ComponentName(c, componentClass);
		c.getPackageManager().setComponentEnabledSetting(component,
				(isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
				PackageManager.DONT_KILL_APP);		
	}
	
	private void hideStatusBarNotifications(final Context context) {
		final NotificationManager notificationManager = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under this id with no tag; a notification posted with a
		// tag is not affected.
		notificationManager.cancel(16764091);
	}
	
	private void disableUpdateBroadcasts(final Context c) {
		
		//Send command to stop update service 
		Intent intent = new Intent("com.kmsp.android.weather.CANCEL_WIDGET_UPDATES");
		intent.putExtra("reason", 9);
		// Calls a new scheduler instance's onReceive directly instead of broadcasting, so the
		// alarms are cancelled synchronously before the component is disabled below. Reason 9 is
		// not 11, so the scheduler takes its cancelUpdates branch.
		new AppWidgetUpdateScheduler().onReceive(c, intent);
		
		setComponentEnabled(AppWidgetUpdateScheduler.class, false, c);
		setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, false, c);
	}
	
	private boolean isStatusBarNotificationEnabled(final WeatherApp weatherApp) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(weatherApp);
		// Returns true when the preference has never been stored, so a fresh install counts the
		// notification as enabled.
		return preferences.getBoolean(weatherApp.getString(R.string.show_weather_in_sb), true);
	}
	
	private boolean isWeatherWidgetEnabled(final Context context) {
		return WSIWeatherDataService.checkWidgetsEnabled(context);
	}	
}
