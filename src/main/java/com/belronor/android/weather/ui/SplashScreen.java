/*
 * Shows the application name in a TextView built in code, with no layout resource. The status bar
 * notification's content intent opens this activity.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.kmsp.android.weather.R;

/**
 * Launcher activity, also opened by a tap on the widget or on the status bar notification.
 * 
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView view = new TextView(this);
		view.setText(R.string.app_name);
		setContentView(view);
	}
}
