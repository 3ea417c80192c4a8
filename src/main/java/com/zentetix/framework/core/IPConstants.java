package com.zentetix.framework.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's settings values ("app_settings" of the settings file), filled by SettingsManager.
 */
public class IPConstants {

	public static ConcurrentHashMap<String, String> app_settings = new ConcurrentHashMap<>();

	/**
	 * The setting's value, or "" when the key is null or not set.
	 */
	public static String getKeySafely(String key) {
		if (key == null) return "";
		String value = app_settings.get(key);
		return (value == null) ? "" : value;
	}
}
