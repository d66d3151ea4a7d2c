/*
 * Restarts the widget update schedule after configuration broadcasts. The stored last successful
 * update time is first zeroed and committed, so the scheduler's continue logic sees a slot in the
 * past and updates at once. Weather data is invalidated only on a locale change, and then
 * CONTINUE_SCHEDULE is broadcast for AppWidgetUpdateScheduler.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.WeatherApp;

/**
 * Helper receiver class to update widgets after configuration events such as locale changed.
 * 
 * First of all it marks last successful update time as 0 thus allowing update method to trigger
 * an update immediately. In case of locale is changed all loaded data is invalidated so data
 * is reloaded during that update.
 * 
 * After all preparations are made notification is sent to the {@link AppWidgetUpdateScheduler}
 * to continue update schedule.
 * 
 */
public class ConfigurationChangeListener extends BroadcastReceiver {

	private static final String TAG = ConfigurationChangeListener.class.getSimpleName();
	
	/**
	 * Public constructor
	 */
	public ConfigurationChangeListener() {
		super();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive: " + intent);
		}

		resetLastSuccessfulUpdate(context);

		if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
			resetLastWeatherData(context);
		}

		// Sent last, after the synchronous commit, so the scheduler cannot read the old timestamp.
		context.sendBroadcast(new Intent("com.kmsp.android.weather.CONTINUE_SCHEDULE"));
	}

	private void resetLastWeatherData(final Context context) {

		final WeatherApp weatherApp = (WeatherApp)context.getApplicationContext();
		
		// Invalidation is skipped before app initialization, when there is no loaded data to drop.
		if (weatherApp.getInitGuardian().isInitialized()) {
			weatherApp.getDataLayerAccessor().getWeatherDataProvider().invalidateWeatherData();
		}
	}
	
	private void resetLastSuccessfulUpdate(final Context context) {
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		// commit writes synchronously, unlike apply, which is what makes the broadcast ordering
		// above hold.
		settings.edit().putLong("last_successful_update_time", 0).commit();
	}
}
