/*
 * Maps station configuration broadcasts onto the enabled state of the widget pipeline's
 * components; any other action is ignored. On "not configured" a cancel request with reason 11 is
 * broadcast, which makes the scheduler clear its alarms and start the not-configured update
 * service. The scheduler, status receiver, connectivity receiver and the UGC submission activity
 * are then disabled. On "configured" the three receivers are enabled again, and the activity only
 * when UGC settings exist.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.UGCExternalFormSubmissionActivity;
import com.belronor.android.weather.ui.WeatherApp;

/**
 * Receiver class for "station configured" event. In case of the event is received -
 * dependent components will be enabled. If event is "station not configured" - then
 * components will be disabled and update mechanism stopped.
 * 
 */
public class StationConfigurationBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = StationConfigurationBroadcastReceiver.class.getSimpleName();
	
	/**
	 * Public constructor
	 */
	public StationConfigurationBroadcastReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive: action = " + action);
		}
		
		if ("com.kmsp.android.weather.STATION_CONFIGURED".equals(action)) {
			enableDependentComponents(context);
		} else 	if ("com.kmsp.android.weather.STATION_NOT_CONFIGURED".equals(action)) {
			disableDependentComponents(context);
		}
	}

	private void disableDependentComponents(final Context c) {
		
		final Intent intent = new Intent("com.kmsp.android.weather.CANCEL_WIDGET_UPDATES");
		intent.putExtra("reason", 11);
		// Sent as a broadcast rather than a direct onReceive call, unlike the other receivers that
		// cancel updates.
		c.sendBroadcast(intent);

		setComponentEnabled(AppWidgetUpdateScheduler.class, false, c);
		setComponentEnabled(AppWidgetStatusBroadcastReceiver.class, false, c);
		setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, false, c);
		
		setComponentEnabled(UGCExternalFormSubmissionActivity.class, false, c);
	}

	/**
	 * No schedule broadcast is sent here, so the scheduler acts only once it next receives an
	 * action.
	 */
	private void enableDependentComponents(final Context c) {

		setComponentEnabled(AppWidgetUpdateScheduler.class, true, c);
		setComponentEnabled(AppWidgetStatusBroadcastReceiver.class, true, c);
		setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, true, c);

		final WeatherApp weatherApp = (WeatherApp)c.getApplicationContext();
		final UGCSettings ugcSettings = weatherApp.getSettingsAccessor().getUGCSettings();
		
		// A null UGCSettings keeps the submission activity disabled.
		setComponentEnabled(UGCExternalFormSubmissionActivity.class, ugcSettings != null, c);
	}
		
	/**
	 * Same manifest-level toggle as in the other receivers; DONT_KILL_APP keeps the running
	 * process alive.
	 */
	private void setComponentEnabled(final Class<?> componentClass, 
			 						 final boolean isEnabled, 
			 						 final Context c) {
		final ComponentName component = new ComponentName(c, componentClass);
		c.getPackageManager().setComponentEnabledSetting(component,
						(isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
						PackageManager.DONT_KILL_APP);		
	}
}
