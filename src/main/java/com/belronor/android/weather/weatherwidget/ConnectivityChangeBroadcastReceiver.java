/*
 * Turns connectivity broadcasts into stopping or resuming widget updates. The last known state is
 * persisted under connection_status, so repeated broadcasts reporting the same state do nothing.
 * When the connection is lost, the alarms are cancelled by calling the scheduler directly with
 * reason 10, and the scheduler is disabled. When an available network returns, the scheduler is
 * re-enabled and CONTINUE_SCHEDULE is broadcast. This receiver never disables itself, so it still
 * hears the connection come back.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;

/**
 * Receiver class receives notification that network connection is not available
 * or available again.
 * 
 * <br>In case if no connection is available sends the cancel updates command to
 * {@link AppWidgetUpdateScheduler} and disables it.
 * After connection is acquired enables {@link AppWidgetUpdateScheduler} and notifies it
 * that the update schedule may be continued.
 * 
 */
public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
	
	private static final String TAG = ConnectivityChangeBroadcastReceiver.class.getSimpleName();
	
	/**
	 * Only the difference between these two persisted values matters to the logic.
	 */
	private static final int CONNECTION_STATUS_AVAILABLE = 5;
	private static final int CONNECTION_STATUS_NOT_AVAILABLE = 6;
	
	private static final String KEY_CONNECTION_STATUS = "connection_status";
	
	/**
	 * Public constructor
	 */
	public ConnectivityChangeBroadcastReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive: connectivity intent = " + intent);
			Bundle b = intent.getExtras();
			
			for (String key : b.keySet()) {
				Log.d(TAG, "extra " + key + " = " + intent.getExtras().get(key));
			}
			
		}
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Editor editor = prefs.edit();
		 
		final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, 
					 										  false);
		
		if (noConnectivity) {
			
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "no connectivity");
			}
			
			final int savedConnStatus = prefs.getInt(KEY_CONNECTION_STATUS, -1);
			
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "savedConnectivityState = " + savedConnStatus);
			}
			
			// A missing key reads as available, so the first loss after install is treated as a
			// change and disables updates.
			final int connectivityStatus = 
				prefs.getInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE);
			
			// Acts only on a transition, so repeated no-connectivity broadcasts cancel nothing
			// further.
			if (connectivityStatus != CONNECTION_STATUS_NOT_AVAILABLE) {
				editor.putInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_NOT_AVAILABLE).commit();
				disableUpdateBroadcasts(context);
			}
		} else {
			
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "has connectivity");
			}
			
			final NetworkInfo networkInfo = 
				intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			
			final int savedConnStatus = prefs.getInt(KEY_CONNECTION_STATUS, -1);

			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "savedConnectivityState = " + savedConnStatus);
			}
			
			// With null or unavailable network info nothing changes and the stored state is kept.
			if (networkInfo != null && networkInfo.isAvailable()) {
				
				final int connectivityStatus = 
					prefs.getInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE);
				
				if (connectivityStatus != CONNECTION_STATUS_AVAILABLE) {
					editor.putInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE).commit();
					setComponentEnabled(AppWidgetUpdateScheduler.class, true, context);
					// Sent after the scheduler is enabled; a disabled receiver would not get this
					// broadcast.
					context.sendBroadcast(new Intent("com.kmsp.android.weather.CONTINUE_SCHEDULE"));
				}				
			}
		}
	}
	
	private void disableUpdateBroadcasts(final Context c) {
		
		//Send command to stop update service 
		Intent intent = new Intent("com.kmsp.android.weather.CANCEL_WIDGET_UPDATES");
		intent.putExtra("reason", 10);
		
		// The direct call runs the cancel synchronously before the scheduler is disabled. Reason
		// 10 is not 11, so both alarms are cancelled.
		new AppWidgetUpdateScheduler().onReceive(c, intent);
		
		setComponentEnabled(AppWidgetUpdateScheduler.class, false, c);
	}
	
	private void setComponentEnabled(final Class<?> componentClass, 
									 final boolean isEnabled, 
									 final Context c) {
		final ComponentName component = new ComponentName(c, componentClass);
		c.getPackageManager().setComponentEnabledSetting(component,
				(isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
				PackageManager.DONT_KILL_APP);		
	}
}
