/*
 * A lazily created singleton that reports the first locale of the context's current configuration.
 */
package com.zentetix.framework.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The locale the app's texts are shown in.
 */
public class LocaleUtils {

	private static LocaleUtils instance;

	public static synchronized LocaleUtils getInstance() {
		if (instance == null) {
			instance = new LocaleUtils();
		}
		return instance;
	}

	public Locale getLocale(Context context) {
		// Index 0 is the primary locale of the list; getLocales exists from API level 24.
		return context.getResources().getConfiguration().getLocales().get(0);
	}
}
