package com.zentetix.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;

import com.google.gson.internal.LinkedTreeMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the components: intent extras, drawables, display size and streams.
 */
public class Utils {

	/**
	 * Puts one value into the intent's extras under its type. Objects, arrays, maps and lists
	 * travel as JSON text, so a screen reads a configuration such as controller_args as a String.
	 * A null value is left out.
	 */
	public static void copyBundleValue(String key, Object value, Intent intent) {
		if (key == null || value == null || value == JSONObject.NULL || intent == null) return;
		if (value instanceof String) intent.putExtra(key, (String) value);
		else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
		else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
		else if (value instanceof Long) intent.putExtra(key, (Long) value);
		else if (value instanceof Double) intent.putExtra(key, (Double) value);
		else if (value instanceof Float) intent.putExtra(key, (Float) value);
		else if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Map || value instanceof Collection)
			intent.putExtra(key, JSONUtils.toJSON(value).toString());
		else if (value instanceof Serializable) intent.putExtra(key, (Serializable) value);
		else intent.putExtra(key, value.toString());
	}

	public static void copyBundleValues(HashMap<String, Object> values, Intent intent) {
		if (values == null) return;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			copyBundleValue(entry.getKey(), entry.getValue(), intent);
		}
	}

	/**
	 * The extra under key, or null when the intent has no such extra.
	 */
	public static Object getBundleValue(Intent intent, String key) {
		if (intent == null || intent.getExtras() == null || key == null) return null;
		return intent.getExtras().get(key);
	}

	public static boolean hasBundleValue(Intent intent, String key) {
		return intent != null && intent.getExtras() != null && key != null && intent.getExtras().containsKey(key);
	}

	public static HashMap<String, Object> getBundleValues(Intent intent) {
		HashMap<String, Object> values = new HashMap<>();
		Bundle extras = (intent == null) ? null : intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				values.put(key, extras.get(key));
			}
		}
		return values;
	}

	public static HashMap<String, Object> getBundleValues(Activity activity) {
		return getBundleValues(activity.getIntent());
	}

	/** Ids for the app's own views start above those that component frames take from their uids. */
	private static final AtomicInteger nextViewId = new AtomicInteger(0x00800000);

	public static int generateViewId() {
		return nextViewId.getAndIncrement();
	}

	public static int getCharsSum(String text) {
		int sum = 0;
		for (int i = 0; i < text.length(); i++) {
			sum += text.charAt(i);
		}
		return sum;
	}

	/**
	 * A rounded rectangle filled with a gradient from startColor to endColor, with a border, inset
	 * on each side by the last four values (pixels).
	 */
	public static LayerDrawable getCustomDrawable(Context context, int startColor, int endColor, int borderColor, float borderWidth,
												  float radius, int insetLeft, int insetTop, int insetRight, int insetBottom) {
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
		shape.setCornerRadius(radius * context.getResources().getDisplayMetrics().density);
		if (borderWidth > 0) {
			shape.setStroke((int) (borderWidth * context.getResources().getDisplayMetrics().density), borderColor);
		}
		LayerDrawable layers = new LayerDrawable(new Drawable[]{shape});
		layers.setLayerInset(0, insetLeft, insetTop, insetRight, insetBottom);
		return layers;
	}

	/**
	 * The same drawable with one inset on every side.
	 */
	public static LayerDrawable getCustomDrawable(Context context, int startColor, int endColor, int borderColor, float borderWidth,
												  float radius, float inset) {
		return getCustomDrawable(context, startColor, endColor, borderColor, borderWidth, radius, (int) inset, (int) inset, (int) inset, (int) inset);
	}

	public static int getDisplayWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The label for a loyalty status: the string resource named "loyalty_status_" and the status,
	 * or the status itself when there is none.
	 */
	public static String getLoyaltyLabelByStatus(Context context, int status) {
		int id = context.getResources().getIdentifier("loyalty_status_" + status, "string", context.getPackageName());
		return (id != 0) ? context.getString(id) : String.valueOf(status);
	}

	public static String inputStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}

	public static HashMap<String, Object> parseLinkedTreeMapToHashMap(LinkedTreeMap<String, Object> map) {
		return HashMapUtils.linkedTreeMapToHashMap(map);
	}
}
