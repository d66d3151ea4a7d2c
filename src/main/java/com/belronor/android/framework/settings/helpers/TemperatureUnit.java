/*
 * Maps the stored temperature-unit setting to a constant by comparing it with each constant's
 * string resource text. The setting therefore holds that text, not the constant name, and changing
 * the resource text would stop old values from matching.
 */
package com.belronor.android.framework.settings.helpers;

import android.content.Context;

import com.kmsp.android.weather.R;

/**
 * Temperature units, each stored in the settings as the text of its value string.
 * 
 */
public enum TemperatureUnit {
	F(R.string.temperature_unit_f),
	C(R.string.temperature_unit_c);

	private final int valueResId;

	private TemperatureUnit(final int valueResId) {
		this.valueResId = valueResId;
	}

	/**
	 * @return id of the string resource holding the unit's value text
	 */
	public int getValueResId() {
		return valueResId;
	}

	/**
	 * @return the unit whose value text equals the given string, or null
	 */
	public static TemperatureUnit getUnitFromStringByKey(final Context context, final String key) {
		for (TemperatureUnit unit : values()) {
			// The comparison uses the current resources. A stored value that matches neither F nor
			// C ends the loop and gives null.
			if (context.getString(unit.valueResId).equals(key)) {
				return unit;
			}
		}
		return null;
	}
}
