package com.belronor.android.weather.ui;

import android.app.Activity;

/**
 * Submission form of user generated content; enabled only while the station offers it.
 * 
 */
public class UGCExternalFormSubmissionActivity extends Activity {
}
