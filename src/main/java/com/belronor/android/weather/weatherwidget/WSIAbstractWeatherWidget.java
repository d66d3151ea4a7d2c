/*
 * Draws weather data or failure messages onto this provider's home-screen widgets in response to
 * broadcast intents. onReceive holds the context only while process runs. process looks up every
 * widget instance of the concrete subclass and dispatches on the intent action to a loop that sets
 * currentWidgetId and calls the matching per-widget method. Those methods build RemoteViews from
 * the subclass layout or the failure layout, fill them, and send them through updateWidget, which
 * attaches the click and configure intents. Deleting widgets removes their per-widget
 * forecast-type preference.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.kmsp.android.weather.R;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.weatherwidget.config.WeatherWidgetForecastType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;

public abstract class WSIAbstractWeatherWidget extends AppWidgetProvider {

	/**
	 * Built lazily by getOnClickIntent and then reused for every later update made through this
	 * instance.
	 */
	private PendingIntent pendIntent;
	/**
	 * Set only by onReceive around the call to process and reset to null afterwards, so every
	 * method that reads it must run inside process.
	 */
	protected Context context;
	protected AppWidgetManager appWidgetManager;
	protected int[] appWidgetIds;
	protected int currentWidgetId; // id of current widget during the update
	                               // process
	private SimpleDateFormat formatter;

	private static final String WEATHER_WIDGET_CELL_IMAGE_PREFIX = "weather_widget_image_";
	private static final String WEATHER_WIDGET_CELL_TEMP_PREFIX = "weather_widget_temp_";
	/**
	 * Forecast cells are found by name as prefix plus index 0 to 2, and noWeatherDataNotification
	 * fills the ids _0 to _2 directly, so both depend on this value matching the layout.
	 */
	private static final int NUMBER_OF_FORECAST_CELLS = 3;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The field must be set before process, because every helper reads this.context instead of
		// taking a parameter.
		this.context = context;
		process(intent);
		this.context = null;
		// The base class still receives the broadcast, so its standard dispatch to onDeleted and
		// onDisabled runs with the method's own context argument.
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		if (ConfigInfo.DEBUG) {
			Log.d(this.getClass().getSimpleName(), "onDisabled");
		}

		// The disabled broadcast goes out only when WSIWeatherDataService.checkWidgetsEnabled
		// reports false for this context.
		if (!WSIWeatherDataService.checkWidgetsEnabled(context)) {
			context.sendBroadcast(new Intent("com.kmsp.android.weather.WEATHER_WIDGET_DISABLED"));
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		if (ConfigInfo.DEBUG) {
			Log.d(this.getClass().getSimpleName(), "onDeleted " + appWidgetIds);
		}
		SharedPreferences.Editor prefs = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		// The key is the forecast preference prefix plus the widget id, the same key
		// updateWithWeatherData reads, so no setting is left behind for a deleted id.
		for (int i : appWidgetIds) {
			prefs.remove(context
					.getString(R.string.weather_widget_forecast_pref_key_prefix)
					+ i);
		}
		prefs.commit();

		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * The layout must hold the location, temp and image views, the three numbered cells, and the
	 * holder and configure views used by updateWidget.
	 */
	protected abstract int getWidgetLayoutResId();

	protected void process(Intent intent) {
		String action = intent.getAction();

		if (ConfigInfo.DEBUG) {
			Log.d(this.getClass().getSimpleName(), "process " + action);
		}

		appWidgetManager = AppWidgetManager.getInstance(context);
		// Only ids bound to this concrete subclass are returned, because the ComponentName is
		// built from getClass().
		appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, this.getClass()));

		// With no widgets placed, the broadcast is ignored whatever its action, and unknown
		// actions are ignored as well.
		if (appWidgetIds.length <= 0) {
			if (ConfigInfo.DEBUG) {
				Log.d(this.getClass().getSimpleName(), "no widgets to update");
			}
		} else {
			if (ConfigInfo.DEBUG) {
				Log.d(this.getClass().getSimpleName(), "available widgets");
				for (int widgetId : appWidgetIds) {
					Log.d(this.getClass().getSimpleName(), "widgetId = "
							+ widgetId);
				}
			}
			if ("com.kmsp.android.weather.UPDATE_WIDGET_WITH_DATA".equals(action)) {
				String homeLocation = intent
						.getStringExtra("homeLocation_key");

				// The extra holds a string resource id, defaulting to that of TemperatureUnit.F.
				// It is turned into its string, and that string is mapped back to a unit.
				int tempUnit = intent.getIntExtra(
						"tempUnit_key",
						TemperatureUnit.F.getValueResId());
				TemperatureUnit unit = TemperatureUnit
						.getUnitFromStringByKey(context, context
								.getString(tempUnit));

				WeatherInfo weatherInfo = intent
						.getParcelableExtra("weatherInfo_key");
				updateWithWeatherDataAllWidgets(weatherInfo, unit, homeLocation);
			} else if ("com.kmsp.android.weather.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION"
					.equals(action)) {
				locationRetrieveFailedNotificationAllWidgets();
			} else if ("com.kmsp.android.weather.UPDATE_WIDGET_NO_DATA"
					.equals(action)) {
				String homeLocationName = intent
						.getStringExtra("homeLocationName_key");
				noWeatherDataNotificationAllWidgets(homeLocationName);
			} else if ("com.kmsp.android.weather.UPDATE_WIDGET_GPS_FAILED".equals(action)) {
				gpsFailedNotificationAllWidgets();
			} else if ("com.kmsp.android.weather.STATION_NOT_CONFIGURED_WIDGET"
					.equals(action)) {
				stationNotConfiguredNotificationAllWidgets();
			}
		}
	}

	protected PendingIntent getConfigurationIntent(Context context, int appWidgetId) {
		Intent confIntent = new Intent(context,
				WeatherWidgetConfigurationActivity.class);
		// The widget id goes into the action so each widget gets its own PendingIntent. Intents
		// that differ only in extras would share one, and every widget would then open the first
		// widget's configuration.
		confIntent.setAction("com.kmsp.android.weather.CONFIGURE_WIDGET_"
				+ appWidgetId);
		confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		confIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		confIntent.putExtra("edit", true);

		// Request code and flags are 0, so the action string alone keeps these PendingIntents
		// apart.
		return PendingIntent.getActivity(context, 0, confIntent, 0);
	}

	protected int getWeatherIcon(String iconCode) {
		// Icons are looked up by drawable name. For example, icon code "32" resolves to the
		// drawable named wx_32.
		return ResourceUtils.getImageResourceId("wx_" + iconCode, context);
	}

	protected PendingIntent getOnClickIntent() {
		if (pendIntent == null) {
			Intent intent = new Intent(context, SplashScreen.class);
			pendIntent = PendingIntent.getActivity(context, 0, intent, 0);
		}

		return pendIntent;
	}

	protected void updateWidget(RemoteViews view, PendingIntent pendingIntent,
			int appWidgetId) {
		// A tap on the widget body opens the pending intent passed in, while the configure view
		// always opens that widget's configuration activity.
		view.setOnClickPendingIntent(R.id.weather_widget_holder, pendingIntent);
		if (ConfigInfo.DEBUG) {
			Log.d(this.getClass().getSimpleName(), "updateWidget :: widgetId = "
					+ appWidgetId + "; this = " + this);
		}
		view.setOnClickPendingIntent(R.id.weather_widget_configure,
				getConfigurationIntent(context, appWidgetId));

		appWidgetManager.updateAppWidget(appWidgetId, view);
	}

	protected void updateWidget(RemoteViews view, int appWidgetId) {
		updateWidget(view, getOnClickIntent(), appWidgetId);
	}

	/**
	 * The dedicated failure layout fully replaces the normal weather layout until the next
	 * successful update.
	 */
	protected void updateWidgetOnFailure(int appWidgetId, String message) {
		RemoteViews view = new RemoteViews(context.getPackageName(),
				R.layout.weather_widget_failure_layout);
		view.setTextViewText(R.id.widget_failure_info_line, message);
		updateWidget(view, getOnClickIntent(), appWidgetId);
	}

	protected void gpsFailedNotification() {
		updateWidgetOnFailure(currentWidgetId, context.getResources()
				.getString(R.string.gps_location_retrieving_failed));
	}

	protected void stationNotConfiguredNotification() {
		updateWidgetOnFailure(currentWidgetId, context.getResources()
				.getString(R.string.station_not_configured_message));
	}

	protected void noWeatherDataNotification(String homeLocationName) {
		String tempText = context.getString(R.string.no_temp_data);
		RemoteViews view = new RemoteViews(context.getPackageName(),
				getWidgetLayoutResId());
		view.setTextViewText(R.id.weather_widget_location, homeLocationName);

		// wx_86 is the placeholder icon used here and in updateWithWeatherData when no current
		// conditions are present.
		int iconId = R.drawable.wx_86;

		// This check keeps the fixed _0 to _2 ids in step with the constant; with another cell
		// count the forecast cells keep their layout defaults.
		if (NUMBER_OF_FORECAST_CELLS == 3) {
			view.setTextViewText(R.id.weather_widget_temp_0, tempText);
			view.setImageViewResource(R.id.weather_widget_image_0, iconId);
			view.setTextViewText(R.id.weather_widget_temp_1, tempText);
			view.setImageViewResource(R.id.weather_widget_image_1, iconId);
			view.setTextViewText(R.id.weather_widget_temp_2, tempText);
			view.setImageViewResource(R.id.weather_widget_image_2, iconId);
		}

		// current conditions
		view.setImageViewResource(R.id.weather_widget_image, iconId);
		view.setTextViewText(R.id.weather_widget_temp, tempText);

		updateWidget(view, currentWidgetId);
	}

	protected void locationRetrieveFailedNotification() {
		updateWidgetOnFailure(currentWidgetId, context.getResources()
				.getString(R.string.location_retrieving_failed));
	}

	protected void updateWithWeatherData(WeatherInfo weatherInfo,
			TemperatureUnit unit, String homeLocation) {
		// temp stays empty when there are no conditions or when the unit matches neither case.
		String temp = "";
		int iconId;
		CurrentConditions conditions = weatherInfo.getCurrentConditions();
		if (conditions != null) {
			switch (unit) {
			case F: {
				temp = conditions.getTempF()
						+ context.getResources().getString(
								R.string.degree_f_sign);
				break;
			}
			case C: {
				temp = conditions.getTempC()
						+ context.getResources().getString(
								R.string.degree_c_sign);
				break;
			}
			}
			iconId = getWeatherIcon(conditions.getIconCode());
		} else {
			iconId = R.drawable.wx_86;
		}

		RemoteViews view = new RemoteViews(context.getPackageName(),
				getWidgetLayoutResId());
		view.setTextViewText(R.id.weather_widget_location, homeLocation);

		// current conditions
		view.setImageViewResource(R.id.weather_widget_image, iconId);
		view.setTextViewText(R.id.weather_widget_temp, temp);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// When no preference has been saved for this widget, it falls back to the HOURLY type's
		// string value.
		String forecastPref = prefs.getString(context
				.getString(R.string.weather_widget_forecast_pref_key_prefix)
				+ currentWidgetId,
				context.getString(WeatherWidgetForecastType.HOURLY
						.getValueResId()));

		// A new formatter is made for each widget. It formats in the Statics.GMT zone instead of
		// the device zone. A pattern is applied to it before each cell, and
		// prepareViewForecastCell relies on that.
		formatter = new SimpleDateFormat();
		formatter.setTimeZone(Statics.GMT);

		// If the stored value maps to neither case, the forecast cells are left as the layout
		// defines them.
		switch (WeatherWidgetForecastType.getTypeByValue(context,
				forecastPref)) {
		case HOURLY: {
			List<HourlyForecast> hourlyForecasts = weatherInfo
					.getHourlyForecasts();
			if (hourlyForecasts != null) {
				prepareHourlyViewForecast(hourlyForecasts, view);
			}
			break;
		}
		case DAILY: {
			SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo
					.getDailyForecasts();
			if (dailyForecasts != null) {
				prepareDailyViewForecast(dailyForecasts, view);
			}
			break;
		}
		}

		updateWidget(view, currentWidgetId);
	}

	private void prepareDailyViewForecast(
			SortedMap<Integer, DailyForecast> dailyForecasts, RemoteViews view) {
		// With fewer than three entries, no cells are filled at all. The size counts every key,
		// not whether keys 1 to 3 exist.
		if (dailyForecasts.size() < NUMBER_OF_FORECAST_CELLS) {
			if (ConfigInfo.DEBUG) {
				Log.e(this.getClass().getSimpleName(),
						"no daily forecast available");
			}
		} else {
			for (int i = 0; i < NUMBER_OF_FORECAST_CELLS; i++) {
				// Days are read by key starting at 1, so cell 0 shows key 1 and cell 2 shows key
				// 3. A missing key is logged and that cell is left unchanged.
				DailyForecast record = dailyForecasts.get(i + 1);
				if (record == null) {
					if (ConfigInfo.DEBUG) {
						Log.e(this.getClass().getSimpleName(),
								"daily forecast [" + (i + 1) + " is null");
					}
				} else {
					formatter
							.applyPattern(context
									.getString(R.string.widget_time_daily_pattern));
					prepareViewForecastCell(record.getIconCode(),
							record.getValidDateLocal(), i, view);
				}
			}
		}
	}

	private void prepareHourlyViewForecast(List<HourlyForecast> hourlyForecasts,
			RemoteViews view) {
		if (hourlyForecasts.size() < NUMBER_OF_FORECAST_CELLS) {
			if (ConfigInfo.DEBUG) {
				Log.e(this.getClass().getSimpleName(),
						"no hourly forecast available");
			}
		} else {
			for (int i = 0; i < NUMBER_OF_FORECAST_CELLS; i++) {
				// Hourly entries are read by list position, so cell i shows entry i.
				HourlyForecast record = hourlyForecasts.get(i);
				if (record == null) {
					if (ConfigInfo.DEBUG) {
						Log.e(this.getClass().getSimpleName(),
								"hourly forecast [" + i + " is null");
					}
				} else {
					// DateTimeHelper.chooseFormat selects one of the two hourly pattern resources,
					// and the pattern is re-applied before each cell.
					formatter.applyPattern(DateTimeHelper.chooseFormat(
							R.string.widget_time_hourly_pattern,
							R.string.widget_time_hourly_pattern_h24, context));
					prepareViewForecastCell(record.getIconCode(),
							record.getValidDateLocal(), i, view);
				}
			}
		}
	}

	private void prepareViewForecastCell(String iconCode, Date date,
			int cellNumber, RemoteViews view) {
		// View ids are resolved by name at runtime. For example, cellNumber 1 gives
		// weather_widget_temp_1 and weather_widget_image_1, and getIdentifier returns 0 when no
		// such id exists.
		int viewTempResId = context.getResources().getIdentifier(
				WEATHER_WIDGET_CELL_TEMP_PREFIX + cellNumber, "id",
				context.getPackageName());
		int viewImageResId = context.getResources().getIdentifier(
				WEATHER_WIDGET_CELL_IMAGE_PREFIX + cellNumber, "id",
				context.getPackageName());
		if (viewTempResId == 0 || viewImageResId == 0) {
			Log.e(this.getClass().getSimpleName(),
					"prepareViewForecastCell :: no such view");
		} else {
			// The cell's temp view shows the upper-cased formatted date, not a temperature.
			view.setTextViewText(viewTempResId,
					formatter.format(date).toUpperCase());
			view.setImageViewResource(viewImageResId, getWeatherIcon(iconCode));
		}
	}

	private void gpsFailedNotificationAllWidgets() {
		// currentWidgetId must be set before each call, because the per-widget methods read it
		// instead of taking the id as an argument.
		for (int widgetId : appWidgetIds) {
			currentWidgetId = widgetId;
			gpsFailedNotification();
		}
	}

	private void stationNotConfiguredNotificationAllWidgets() {
		for (int widgetId : appWidgetIds) {
			currentWidgetId = widgetId;
			stationNotConfiguredNotification();
		}
	}

	private void noWeatherDataNotificationAllWidgets(String locationName) {
		for (int widgetId : appWidgetIds) {
			currentWidgetId = widgetId;
			noWeatherDataNotification(locationName);
		}
	}

	private void locationRetrieveFailedNotificationAllWidgets() {
		for (int widgetId : appWidgetIds) {
			currentWidgetId = widgetId;
			locationRetrieveFailedNotification();
		}
	}

	private void updateWithWeatherDataAllWidgets(WeatherInfo weatherInfo,
			TemperatureUnit unit, String homeLocation) {
		// The same weatherInfo, unit and location are drawn on every widget, but each widget's
		// forecast type comes from its own preference.
		for (int widgetId : appWidgetIds) {
			currentWidgetId = widgetId;
			updateWithWeatherData(weatherInfo, unit, homeLocation);
		}
	}

}
