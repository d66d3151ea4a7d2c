/*
 * One day's forecast icon and validity time. The Date carries the place's local wall time read as
 * GMT, so it must be formatted in GMT to show that time unchanged.
 */
package com.belronor.android.framework.wxdata.weather.wo;

import java.io.Serializable;
import java.util.Date;

/**
 * One daily forecast record.
 * 
 */
public class DailyForecast implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String iconCode;
	private final Date validDateLocal;

	/**
	 * @param validDateLocal the place's local time, as a date read in GMT
	 */
	public DailyForecast(final String iconCode, final Date validDateLocal) {
		this.iconCode = iconCode;
		this.validDateLocal = validDateLocal;
	}

	public String getIconCode() {
		return iconCode;
	}

	public Date getValidDateLocal() {
		return validDateLocal;
	}
}
