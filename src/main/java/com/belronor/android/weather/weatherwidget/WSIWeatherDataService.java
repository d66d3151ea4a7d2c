/*
 * Handles widget update requests on the IntentService worker thread, one intent at a time. For an
 * update it first makes sure a home position exists, then asks WeatherDataProvider for that
 * place's data. It broadcasts either a failure action or the data with the place name and
 * temperature unit, then posts or refreshes the status bar notification. A station-not-configured
 * request is only passed on as a broadcast; other actions are ignored.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.kmsp.android.weather.R;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.wxdata.controller.LocationHolder;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.ui.WeatherApp;

/**
 * Service started by the update alarm: gets the home location and its weather data and
 * hands them to the widgets, and shows them in the status bar notification.
 * 
 */
public class WSIWeatherDataService extends IntentService {

	private static final String TAG = WSIWeatherDataService.class.getSimpleName();

	public WSIWeatherDataService() {
		super(TAG);
	}

	/**
	 * @return whether any weather widget is placed
	 */
	public static boolean checkWidgetsEnabled(final Context context) {
		// Counts only instances of WSIWeatherWidget; no ids means none are placed.
		return AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, WSIWeatherWidget.class)).length > 0;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String action = intent.getAction();

		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onHandleIntent: action = " + action);
		}

		if ("com.kmsp.android.weather.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED".equals(action)) {
			sendBroadcast(new Intent("com.kmsp.android.weather.STATION_NOT_CONFIGURED_WIDGET"));
		} else if ("com.kmsp.android.weather.UPDATE_WEATHER_WIDGET".equals(action)) {
			updateWeather();
		}
	}

	private void updateWeather() {
		final WeatherApp weatherApp = (WeatherApp)getApplication();
		final LocationManager lm = weatherApp.getDataLayerAccessor().getLocationManager();
		final LocationHolder holder = lm.getLocationHolder();

		// In this mode the home getters read the mobile fix, so it must be present before they are
		// called below.
		if (holder.isMobileLocationHome()) {
			final android.location.LocationManager systemManager =
				(android.location.LocationManager)getSystemService(LOCATION_SERVICE);
			// With no enabled provider no fix can be read, so the failure is reported at once.
			if (systemManager.getProviders(true).isEmpty()) {
				sendBroadcast(new Intent("com.kmsp.android.weather.UPDATE_WIDGET_GPS_FAILED"));
				return;
			}
			// Without force, a kept fix stays when nothing newer differs. The check below
			// therefore fails only when no fix was ever kept.
			lm.checkUpdateMobileLocation(false);
			if (holder.getMobileLocation() == null) {
				sendBroadcast(new Intent("com.kmsp.android.weather.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION"));
				return;
			}
		}

		final String homeLocation = holder.getHomeLocationName();
		// Served from the provider's cache when the same rounded place was loaded within fifteen
		// minutes.
		final WeatherInfo weatherInfo = weatherApp.getDataLayerAccessor().getWeatherDataProvider()
				.getWeatherInfo(holder.getHomeLatitude(), holder.getHomeLongitude());

		if (weatherInfo == null) {
			sendBroadcast(new Intent("com.kmsp.android.weather.UPDATE_WIDGET_NO_DATA")
					.putExtra("homeLocationName_key", homeLocation));
			return;
		}

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference holds the unit's value text; when it is unset, F's text is the default.
		final TemperatureUnit unit = TemperatureUnit.getUnitFromStringByKey(this,
				prefs.getString("temperature_unit", getString(TemperatureUnit.F.getValueResId())));

		// The cast picks the Parcelable overload, which is needed because WeatherInfo is also
		// Serializable. The parcel itself still carries the serialized object.
		sendBroadcast(new Intent("com.kmsp.android.weather.UPDATE_WIDGET_WITH_DATA")
				.putExtra("weatherInfo_key", (Parcelable)weatherInfo)
				.putExtra("homeLocation_key", homeLocation)
				.putExtra("tempUnit_key", unit.getValueResId()));
		// Recorded only after a successful data broadcast.
		prefs.edit().putLong("last_successful_update_time", System.currentTimeMillis()).commit();

		// The notification is shown unless the user turned it off; an unset preference counts as
		// on.
		if (prefs.getBoolean(getString(R.string.show_weather_in_sb), true)) {
			showStatusBarNotification(weatherApp, homeLocation, weatherInfo.getCurrentConditions(), unit);
		}
	}

	private void showStatusBarNotification(final WeatherApp weatherApp, final String homeLocation,
			final CurrentConditions conditions, final TemperatureUnit unit) {
		String temp = getString(R.string.no_temp_data);
		if (conditions != null) {
			// Example: tempF 41 with unit F gives 41 followed by the degree_f_sign text. Any unit
			// other than F uses the Celsius value.
			temp = unit == TemperatureUnit.F
					? conditions.getTempF() + getString(R.string.degree_f_sign)
					: conditions.getTempC() + getString(R.string.degree_c_sign);
		}

		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.wx_86)
				.setContentTitle(homeLocation)
				.setContentText(temp)
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SplashScreen.class), 0));

		// Added only while an unacknowledged alert remains. Dismissing the notification then
		// broadcasts ACKNOWLEDGE_ALERT.
		final WeatherAlert alert = weatherApp.getLastActiveAlert();
		if (alert != null) {
			builder.setSubText(alert.getHeadline()).setDeleteIntent(PendingIntent.getBroadcast(this, 0,
					new Intent("com.kmsp.android.weather.ACKNOWLEDGE_ALERT"), 0));
		}

		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(16764091, builder.build());
	}
}
