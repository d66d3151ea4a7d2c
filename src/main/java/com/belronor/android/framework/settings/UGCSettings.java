package com.belronor.android.framework.settings;

/**
 * Settings of user generated content, present when the station offers it.
 * 
 */
public class UGCSettings {
}
