package com.zentetix.framework.utils;

import android.content.Context;

/**
 * Localised texts: a text that names a string resource shows that resource's value.
 */
public class StringUtils {

	/**
	 * The value of the string resource named text, or text itself when there is none. A number
	 * (a phone number, say) stays as it is, since getIdentifier would read it as a resource id.
	 */
	public static String localizeRaw(Context context, String text) {
		if (context == null || text == null || text.length() == 0 || text.matches("[+-]?\\d+")) return text;
		int id = context.getResources().getIdentifier(text, "string", context.getPackageName());
		return (id != 0) ? context.getString(id) : text;
	}

	public static String localize(Context context, String key) {
		return localizeRaw(context, key);
	}
}
