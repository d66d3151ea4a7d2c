/*
 * Holds the GMT time zone the weather parser uses for feed times.
 */
package com.belronor.android.weather.utils;

import java.util.TimeZone;

/**
 * Constants shared by the application.
 * 
 */
public final class Statics {

	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
}
