package com.belronor.android.framework.settings.helpers;

/**
 * Build configuration flags.
 * 
 */
public final class ConfigInfo {

	/**
	 * Debug logging switch; off in the release build.
	 */
	public static final boolean DEBUG = false;
}
