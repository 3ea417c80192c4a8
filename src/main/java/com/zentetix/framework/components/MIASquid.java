package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;

import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import org.json.JSONObject;

/**
 * A squid is a key in square brackets, "[key]", written where a configuration wants a value that
 * is only known in the running app. get looks the key up in the app (its settings, then its string
 * resources); getContext in the screen (the extras of the activity's intent, then the row the
 * screen was opened with, the JSON text extra "context_args"). Both give the squid back unchanged
 * when the key is not found.
 */
public class MIASquid {

	public static boolean isSquid(String text) {
		return text != null && text.length() > 2 && text.startsWith("[") && text.endsWith("]");
	}

	public static String get(Context context, String squid) {
		if (!isSquid(squid)) {
			return squid;
		}
		String key = key(squid);
		if (IPConstants.app_settings.containsKey(key)) {
			return IPConstants.getKeySafely(key);
		}
		String localized = StringUtils.localizeRaw(context, key);
		return (localized == null || localized.equals(key)) ? squid : localized;
	}

	public static String getContext(Activity activity, String squid) {
		if (!isSquid(squid) || activity == null) {
			return squid;
		}
		String key = key(squid);
		Object value = Utils.getBundleValue(activity.getIntent(), key);
		if (value == null) {
			try {
				Object context_args = Utils.getBundleValue(activity.getIntent(), "context_args");
				value = new JSONObject(context_args.toString()).opt(key);
			} catch (Exception e) {
				// no such row, or not JSON: the key is not in the context
			}
		}
		return (value == null || value == JSONObject.NULL) ? squid : value.toString();
	}

	private static String key(String squid) {
		return squid.substring(1, squid.length() - 1).trim();
	}
}
