/*
 * Shows the forecast types as a single-choice list and stores the chosen type's value text under a
 * per-widget preference key. Picking an item confirms the widget id to the caller, broadcasts
 * WEATHER_WIDGET_ENABLED and closes.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kmsp.android.weather.R;
import com.belronor.android.weather.weatherwidget.config.WeatherWidgetForecastType;

/**
 * Lets the user choose the forecast type of one widget. Opened when the widget is placed and
 * by the widget's configure control.
 * 
 */
public class WeatherWidgetConfigurationActivity extends ListActivity {

	private int appWidgetId;
	private String prefKey;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that leaving without a choice reports cancel for the widget.
		setResult(RESULT_CANCELED);

		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		// Widget 7 gets the prefix followed by 7. An intent without an id puts
		// INVALID_APPWIDGET_ID in the key.
		prefKey = getString(R.string.weather_widget_forecast_pref_key_prefix) + appWidgetId;

		setListAdapter(ArrayAdapter.createFromResource(this, R.array.weather_widget_forecast_type_labels,
				android.R.layout.simple_list_item_single_choice));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final String current = PreferenceManager.getDefaultSharedPreferences(this).getString(prefKey,
				getString(WeatherWidgetForecastType.HOURLY.getValueResId()));
		// List positions equal enum ordinals, so the labels array must list hourly then daily. An
		// unset key preselects HOURLY.
		getListView().setItemChecked(WeatherWidgetForecastType.getTypeByValue(this, current).ordinal(), true);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The same position-to-ordinal rule applies here.
		final WeatherWidgetForecastType type = WeatherWidgetForecastType.values()[position];
		final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefs.putString(prefKey, getString(type.getValueResId())).commit();

		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		sendBroadcast(new Intent("com.kmsp.android.weather.WEATHER_WIDGET_ENABLED"));
		finish();
	}
}
