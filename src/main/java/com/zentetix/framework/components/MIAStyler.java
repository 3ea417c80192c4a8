package com.zentetix.framework.components;

import android.content.Context;
import android.os.Build;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.FontManager;

import org.json.JSONObject;

/**
 * Applies one CSS-like style rule to one view. Background keys (background-color,
 * hover-background-color, border-color, border-width, border-radius) go through
 * MIADrawableFactory; padding-left/top/right/bottom are dp; text keys (color, font-size in sp,
 * font-family, text-align) apply to text views; gravity, content-horizontal-align and
 * content-vertical-align to views that place their content. Other keys are left to the callers.
 */
public class MIAStyler {

	public static void bindStyle(Context context, View view, JSONObject rule) {
		if (context == null || view == null || rule == null || rule.length() == 0) {
			return;
		}

		Drawable background = MIADrawableFactory.getDrawable(context, rule);
		if (background != null) {
			view.setBackgroundDrawable(background);
		}

		float density = context.getResources().getDisplayMetrics().density;
		view.setPadding(
				rule.has("padding-left") ? (int) (number(rule, "padding-left") * density) : view.getPaddingLeft(),
				rule.has("padding-top") ? (int) (number(rule, "padding-top") * density) : view.getPaddingTop(),
				rule.has("padding-right") ? (int) (number(rule, "padding-right") * density) : view.getPaddingRight(),
				rule.has("padding-bottom") ? (int) (number(rule, "padding-bottom") * density) : view.getPaddingBottom());

		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			if (rule.has("color")) {
				textView.setTextColor(ColorParser.parseColor(rule.optString("color")));
			}
			if (rule.has("font-size")) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, number(rule, "font-size"));
			}
			if (rule.has("font-family")) {
				textView.setTypeface(FontManager.getInstance(context).getFont(rule.optString("font-family")));
			}
		}

		int gravity = getGravity(view);
		if (gravity != -1) {
			if (rule.has("gravity")) {
				gravity = gravity(rule.optString("gravity"), gravity, true, true);
			}
			if (rule.has("text-align")) {
				gravity = gravity(rule.optString("text-align"), gravity, true, false);
			}
			if (rule.has("content-horizontal-align")) {
				gravity = gravity(rule.optString("content-horizontal-align"), gravity, true, false);
			}
			if (rule.has("content-vertical-align")) {
				gravity = gravity(rule.optString("content-vertical-align"), gravity, false, true);
			}
			setGravity(view, gravity);
		}
	}

	/**
	 * Numbers may be given as JSON numbers or text.
	 */
	private static float number(JSONObject rule, String key) {
		try {
			return Float.parseFloat(rule.optString(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Changes the axes the key may set: left/start/justify and right/end the horizontal one, top and
	 * bottom the vertical one, center (or middle) each of them.
	 */
	private static int gravity(String value, int gravity, boolean horizontalAxis, boolean verticalAxis) {
		String v = value.trim().toLowerCase();
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (horizontalAxis) {
			if (v.equals("left") || v.equals("start") || v.equals("justify")) {
				horizontal = Gravity.LEFT;
			} else if (v.equals("right") || v.equals("end")) {
				horizontal = Gravity.RIGHT;
			} else if (v.equals("center") || v.equals("middle")) {
				horizontal = Gravity.CENTER_HORIZONTAL;
			}
		}
		if (verticalAxis) {
			if (v.equals("top")) {
				vertical = Gravity.TOP;
			} else if (v.equals("bottom")) {
				vertical = Gravity.BOTTOM;
			} else if (v.equals("center") || v.equals("middle")) {
				vertical = Gravity.CENTER_VERTICAL;
			}
		}
		return horizontal | vertical;
	}

	private static int getGravity(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getGravity();
		} else if (view instanceof LinearLayout) {
			// LinearLayout tells its gravity only from API 24 on; before, its default is assumed
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ((LinearLayout) view).getGravity() : Gravity.START | Gravity.TOP;
		} else if (view instanceof RelativeLayout) {
			return ((RelativeLayout) view).getGravity();
		}
		return -1;
	}

	private static void setGravity(View view, int gravity) {
		if (view instanceof TextView) {
			((TextView) view).setGravity(gravity);
		} else if (view instanceof LinearLayout) {
			((LinearLayout) view).setGravity(gravity);
		} else if (view instanceof RelativeLayout) {
			((RelativeLayout) view).setGravity(gravity);
		}
	}
}
