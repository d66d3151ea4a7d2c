/*
 * Reads the ugc_enabled preference on every call and returns a fresh UGCSettings when it is true.
 * When it is false or was never set, the result is null.
 */
package com.belronor.android.weather.ui;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belronor.android.framework.settings.UGCSettings;

/**
 * Gives access to the station's settings.
 * 
 */
public class SettingsAccessor {

	private final Context context;

	public SettingsAccessor(final Context context) {
		this.context = context;
	}

	/**
	 * @return the user generated content settings when the station offers it, else null
	 */
	public UGCSettings getUGCSettings() {
		final boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("ugc_enabled", false);
		return enabled ? new UGCSettings() : null;
	}
}
