/*
 * Looks up a drawable id by its resource name within the app's own package, so a drawable can be
 * chosen by a name held as a string.
 */
package com.belronor.android.framework.ui.utils;

import android.content.Context;

/**
 * Resource look-up helpers.
 * 
 */
public final class ResourceUtils {

	/**
	 * @return id of the drawable with the given name, 0 if there is none
	 */
	public static int getImageResourceId(final String name, final Context context) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
