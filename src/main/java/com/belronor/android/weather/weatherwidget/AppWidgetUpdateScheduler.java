/*
 * Owns the AlarmManager schedule that drives widget updates. A CANCEL_WIDGET_UPDATES intent
 * removes the alarms. Any other action first gets its own handling (alert acknowledgment, a GPS
 * renewal check, or the continue flag) and is then rescheduled through scheduleWidgetUpdate, but
 * only once the LocationManager is initialized. The alarms are identified by two PendingIntents,
 * an UPDATE_WEATHER_WIDGET service intent and a RENEW_GPS broadcast handled by this same receiver.
 * Both are rebuilt identically on every call, so set and cancel always address the same alarms.
 * Other receivers call onReceive directly with a cancel intent, and the shared
 * last_successful_update_time preference decides where a continued schedule resumes.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.weather.ui.WeatherApp;

import java.util.Date;

/**
 * Handles WSI weather widget updates and orchestrates update logic and mechanism in
 * case of different events is happening.
 * 
 * <br>If home location is set to "My Location" then the widget update is started once and
 * an alarm is set up to renew GPS location 30 minutes later. Otherwise the widget update
 * is repeated in 30 minutes intervals.
 * 
 * <br>When the last schedule is continued, the update is scheduled at the time of last
 * successful update plus 30 minutes if that time is still ahead.
 * 
 * <br> Handles alerts acknowledgment.
 * 
 */
public class AppWidgetUpdateScheduler extends BroadcastReceiver {
	
	private static final String TAG = AppWidgetUpdateScheduler.class.getSimpleName();

	/**
	 * Public constructor
	 */
	public AppWidgetUpdateScheduler() {
		super();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		final String action = intent.getAction();
		
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive :: action = " + action);
		}
		
		final WeatherApp weatherApp = getWeatherApp(context);
		
		if ("com.kmsp.android.weather.CANCEL_WIDGET_UPDATES".equals(action)) {
			
			// Defaults to 12 when the extra is absent; every value other than 11 cancels both
			// alarms.
			final int cancelationReason = intent.getIntExtra("reason", 12);
			
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onReceive: cancel reason = " + cancelationReason);
			}

			// 11: no station configured
			if (cancelationReason == 11) {
				// No station configured: the alarms are cleared and the not-configured update
				// service is started once.
				scheduleNoStationWidgetUpdate(context);
			} else {
				cancelUpdates(context, getRenewGPSLocationOperation(context), 
									   getUpdateWidgetOperation(context));
			}
			
		} else {
			
			// Every other action, including one that none of the branches below recognizes, ends
			// in a reschedule when the location manager is initialized.
			boolean continueLastSchedule = false;
			
			final LocationManager lm = weatherApp.getDataLayerAccessor().getLocationManager();
			final boolean lmInitialized = lm.isInitialized();
			
	    	if ("com.kmsp.android.weather.ACKNOWLEDGE_ALERT".equals(action)) {
	    		
	    		weatherApp.setAlertAcknowledged(weatherApp.getLastActiveAlert());
	    		
		    } else if ("com.kmsp.android.weather.RENEW_GPS".equals(action)) {
		    	if (lmInitialized) {
			    	final boolean isActualUpdate = lm.checkUpdateMobileLocation(false);
			    	
			    	// When the location check reports no actual update, the method returns early
			    	// and the existing alarms stay as they are.
			    	if (!isActualUpdate) {
			    		return;
			    	}
		    	}
		    } else if ("com.kmsp.android.weather.CONTINUE_SCHEDULE".equals(action)) {
		    	continueLastSchedule = true;
		    }

	    	if (lmInitialized) {
				// A delay of 0 means the update starts now, unless a continued schedule moves the
				// start later.
				scheduleWidgetUpdate(lm.getLocationHolder().isMobileLocationHome(), 
						             context, 
						             0, 
						             continueLastSchedule);
	    	}
		}
	}

	/**
	 * Computes a start time on the elapsed-realtime clock. With a GPS home it sets two one-shot
	 * alarms: the update now and a RENEW_GPS alarm 30 minutes later, which comes back here and
	 * repeats the cycle. Otherwise it sets one repeating half-hour alarm and drops any pending GPS
	 * renewal.
	 */
	private void scheduleWidgetUpdate(final boolean homeIsGps, 
									  final Context context, 
									  final long delay, 
									  boolean continueLastSchedule) {

		if (ConfigInfo.DEBUG) {
 			Log.d(TAG, "scheduleWidgetUpdate");
		}
		
		final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		final long currentBootTime = SystemClock.elapsedRealtime();
		long startTime = currentBootTime + delay;
		
		final long currentLocalTime = System.currentTimeMillis();
		long newStartTime = currentLocalTime + delay;			

		// Offset between the wall clock and time since boot, used to move stored wall-clock times
		// onto the alarm clock. Example: with a wall clock of 1,000,000 and elapsed time of
		// 200,000 the offset is 800,000, so a wall-clock time of 1,500,000 maps to an elapsed time
		// of 700,000.
		final long bootTimeDiff = currentLocalTime - currentBootTime;
		
		if (continueLastSchedule) {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing value reads as 0, which puts lastSchedDate 30 minutes after the epoch,
			// always in the past, so the update starts now. ConfigurationChangeListener relies on
			// this when it resets the value to 0.
			final long lastSuccessfulUpdateTime = prefs.getLong("last_successful_update_time", 0);
			final long lastSchedDate = lastSuccessfulUpdateTime + AlarmManager.INTERVAL_HALF_HOUR;
			
			// The half-hour slot after the last successful update is kept only while it is still
			// ahead. With the last update at 10:00 and now at 10:10, the alarm fires at 10:30; at
			// 10:40 it would fire now.
			if (newStartTime < lastSchedDate) {
				if (ConfigInfo.DEBUG) {
					Log.d(TAG, "scheduleWidgetUpdate: continuing last schedule");
					
					final Date d1 = new Date(newStartTime);
					final Date d2 = new Date(lastSchedDate);
					
					Log.d(TAG, "new start = " + d1 + "; actual = " + d2);
				}
				
				// Convert wall clock time to elapsed realtime
                startTime = (lastSchedDate - bootTimeDiff);
			}
		}

		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "scheduleWidgetUpdate: start time = " + new Date(startTime + bootTimeDiff));
		}
		
		if (homeIsGps) {
			
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "scheduleWidgetUpdate: home is GPS: single start of update service now");
				Log.d(TAG, "scheduleWidgetUpdate: home is GPS: next GPS renew: " + new Date(startTime + bootTimeDiff + AlarmManager.INTERVAL_HALF_HOUR));
			}

			// ELAPSED_REALTIME does not wake the device, so an alarm that falls due during sleep
			// is delivered once the device wakes.
			am.set(AlarmManager.ELAPSED_REALTIME, startTime, getUpdateWidgetOperation(context));
			am.set(AlarmManager.ELAPSED_REALTIME, startTime + AlarmManager.INTERVAL_HALF_HOUR, getRenewGPSLocationOperation(context));
		} else {

			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "scheduleWidgetUpdate: schedule update service");
			}
			
			// Removes a renewal left over from an earlier GPS-home schedule, which would otherwise
			// keep firing and rescheduling.
			am.cancel(getRenewGPSLocationOperation(context));
			
			// Setting an alarm with an equal PendingIntent replaces the previous one, so repeated
			// scheduling never stacks alarms.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime, AlarmManager.INTERVAL_HALF_HOUR, 
					        getUpdateWidgetOperation(context));
		}
	}
	
	private void scheduleNoStationWidgetUpdate(final Context context) {
		
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "scheduleNoStationWidgetUpdate");
		}
		
		final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		if (ConfigInfo.DEBUG) {
			final Date d = new Date(System.currentTimeMillis());
			Log.d(TAG, "scheduleNoStationWidgetUpdate: schedule update service " + d);
		}

		am.cancel(getRenewGPSLocationOperation(context));
		am.cancel(getUpdateWidgetOperation(context));

		final Intent startIntent = new Intent("com.kmsp.android.weather.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED");
		// The package restriction makes the service intent resolve only inside this app.
		startIntent.setPackage(context.getPackageName());
		context.startService(startIntent);
	}
	
	private PendingIntent getUpdateWidgetOperation(final Context context) {
		final Intent intent = new Intent("com.kmsp.android.weather.UPDATE_WEATHER_WIDGET");
		intent.setPackage(context.getPackageName());
		// Request code 0 and no flags return the same PendingIntent for an equal intent, which
		// lets the cancel calls match alarms set earlier.
		return PendingIntent.getService(context, 0, intent, 0);
	}
	
	private PendingIntent getRenewGPSLocationOperation(final Context context) {
		final Intent intent = new Intent("com.kmsp.android.weather.RENEW_GPS");
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/**
	 * Cancels each given alarm; an operation that has no alarm set is simply a no-op for
	 * AlarmManager.
	 */
	private void cancelUpdates(final Context context, final PendingIntent ...operations) {

		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "cancelUpdates: canceling everything");
		}
		
		final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		for (PendingIntent pendingIntent : operations) {
			am.cancel(pendingIntent);
		}
	}
	
	private WeatherApp getWeatherApp(final Context context) {
		return (WeatherApp)context.getApplicationContext();
	}
}
