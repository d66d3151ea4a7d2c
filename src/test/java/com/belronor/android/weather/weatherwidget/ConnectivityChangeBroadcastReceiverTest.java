/*
 * Checks the reaction to connectivity broadcasts. A lost connection is expected to cancel the
 * update alarms and disable AppWidgetUpdateScheduler. A regained connection is expected to
 * re-enable the scheduler and broadcast CONTINUE_SCHEDULE.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConnectivityChangeBroadcastReceiverTest extends WeatherTestSupport {

	@Test
	public void lostConnectionCancelsUpdatesOnce() {
		setHome("New York", 40.71f);
		send("com.kmsp.android.weather.WAKE_UP_WIDGET");
		final Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);

		send(lost);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AppWidgetUpdateScheduler.class));
		// A second loss with no connection in between is expected to do nothing, so the alarms
		// after the second wake-up stay in place.
		send("com.kmsp.android.weather.WAKE_UP_WIDGET");
		send(lost);
		assertFalse(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void regainedConnectionContinuesSchedule() {
		// The test starts from a stored connection_status of 6 and a connected Wi-Fi network in
		// the broadcast extras.
		prefs.edit().putInt("connection_status", 6).commit();
		// The arguments are, in order, the detailed state, network type, subtype, availability and
		// state.
		final NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(AppWidgetUpdateScheduler.class));
		assertEquals(1, sent("com.kmsp.android.weather.CONTINUE_SCHEDULE"));
	}
}
