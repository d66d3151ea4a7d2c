/*
 * Picks one of two pattern resources by the device's 12/24-hour setting and returns the pattern
 * text itself; the caller does the formatting.
 */
package com.belronor.android.framework.ui.utils;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Date and time formatting helpers.
 * 
 */
public final class DateTimeHelper {

	/**
	 * @return the 24-hour pattern when the device uses 24-hour time, else the 12-hour one
	 */
	public static String chooseFormat(final int pattern12ResId, final int pattern24ResId, final Context context) {
		return context.getString(DateFormat.is24HourFormat(context) ? pattern24ResId : pattern12ResId);
	}
}
