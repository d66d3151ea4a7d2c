/*
 * Concrete home-screen widget that supplies its layout resource to WSIAbstractWeatherWidget.
 */
package com.belronor.android.weather.weatherwidget;

import com.kmsp.android.weather.R;

/**
 * The weather widget placed on the home screen.
 * 
 */
public class WSIWeatherWidget extends WSIAbstractWeatherWidget {

	@Override
	protected int getWidgetLayoutResId() {
		return R.layout.weather_widget;
	}
}
