/*
 * Reads a component's JSON configuration for layout: getChildComponentByName searches its
 * "components" array, and getLayoutParamsByJSONObject turns "layout_params" into LinearLayout
 * parameters, with size and dp converting numbers to pixels.
 */
package com.zentetix.framework.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a component's configuration: its children and its "layout_params" (width and height as
 * "match_parent", "wrap_content" or dp, weight, and margin_left/top/right/bottom in dp).
 */
public class ComponentUtils {

	/**
	 * The first child in "components" with the given name, or null.
	 */
	public static JSONObject getChildComponentByName(JSONObject component, String name) {
		JSONArray children = (component == null) ? null : component.optJSONArray("components");
		if (children != null) {
			for (int i = 0; i < children.length(); i++) {
				JSONObject child = children.optJSONObject(i);
				// optString gives "" for a missing name, and equalsIgnoreCase is false for a null
				// name, so null finds nothing.
				if (child != null && child.optString("name").equalsIgnoreCase(name)) {
					return child;
				}
			}
		}
		return null;
	}

	public static LinearLayout.LayoutParams getLayoutParamsByJSONObject(Context context, JSONObject component) {
		// Defaults when there is no layout_params: full width, content height, no weight, no
		// margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		JSONObject layout = (component == null) ? null : component.optJSONObject("layout_params");
		if (layout != null) {
			// A missing key reads as "", which fails to parse in size, so the default is kept.
			params.width = size(context, layout.optString("width"), params.width);
			params.height = size(context, layout.optString("height"), params.height);
			params.weight = getLayoutParamsWeight(context, component);
			params.setMargins(dp(context, layout.optDouble("margin_left", 0)), dp(context, layout.optDouble("margin_top", 0)),
					dp(context, layout.optDouble("margin_right", 0)), dp(context, layout.optDouble("margin_bottom", 0)));
		}
		return params;
	}

	public static float getLayoutParamsWeight(Context context, JSONObject component) {
		JSONObject layout = (component == null) ? null : component.optJSONObject("layout_params");
		return (layout == null) ? 0 : (float) layout.optDouble("weight", 0);
	}

	private static int size(Context context, String value, int fallback) {
		if (value.equalsIgnoreCase("match_parent")) return LinearLayout.LayoutParams.MATCH_PARENT;
		if (value.equalsIgnoreCase("wrap_content")) return LinearLayout.LayoutParams.WRAP_CONTENT;
		try {
			// A plain number is dp: "48" at density 2.0 gives 96 px; "48dp" does not parse and the
			// fallback is kept.
			return dp(context, Double.parseDouble(value));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static int dp(Context context, double value) {
		// The cast truncates, so 0.7 dp at density 1.0 becomes 0 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) value, context.getResources().getDisplayMetrics());
	}
}
