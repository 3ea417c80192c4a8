/*
 * Builds a background drawable from CSS-like JSON keys: background-color, hover-background-color,
 * border-color, border-width and border-radius. Colors are parsed with ColorParser, and sizes are
 * taken as dp and converted to pixels with the display metrics. The result is a StateListDrawable
 * that swaps in the hover color while pressed when hover-background-color is set. Otherwise it is
 * a GradientDrawable when any normal style is given, or null.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zentetix.framework.core.ColorParser;

import java.util.Iterator;

import org.json.JSONObject;

public class MIADrawableFactory {

	public static Drawable getDrawable(Context context,
			JSONObject jsonObjectArgs) {
		GradientDrawable out = null;

		// Read before the argument check, so context must not be null even for empty args.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();


		if (jsonObjectArgs != null && jsonObjectArgs.length() != 0) {
			String background_color = "";
			String background_color_pressed = "";
			String border_color = "";
			int border_radius = 0;
			int border_width = 0;

			Iterator<String> iterator = jsonObjectArgs.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = jsonObjectArgs.opt(key);
				// Keys match ignoring case; colors are taken only when given as strings, and other
				// value types leave the empty default.
				if (key.equalsIgnoreCase("background-color")
						&& value instanceof String) {
					background_color = (String) value;
				} else if (key.equalsIgnoreCase("hover-background-color")
						&& value instanceof String) {
					background_color_pressed = (String) value;
				} else if (key.equalsIgnoreCase("border-color")
						&& value instanceof String) {
					border_color = (String) value;
				} else if (key.equalsIgnoreCase("border-width")) {
					// Integer, Double and Float are accepted; any other type leaves the value at
					// 0, which is still converted. Example: 2 on a density 3 display gives 6 px,
					// and 1 at density 1.5 gives 1.5, truncated to 1.
					if (value instanceof Integer)
						border_width = (int) value;
					else if (value instanceof Double)
						border_width = ((Double) value).intValue();
					else if (value instanceof Float)
						border_width = Math.round((Float)value);

                    border_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, border_width, metrics);

				} else if (key.equalsIgnoreCase("border-radius")) {
					if (value instanceof Integer)
						border_radius = (int) value;
					else if (value instanceof Double)
						border_radius = ((Double) value).intValue();
					else if (value instanceof Float)
						border_radius = Math.round((Float)value);

                    border_radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, border_radius, metrics);
				}

			}

			// A drawable is made only when at least one style is set; non-empty args holding only
			// unknown keys return null.
			if (background_color.length() > 0 || border_color.length() > 0
					|| border_radius > 0 || border_width > 0) {
				// Both gradient stops use the same color, which gives a solid fill.
				int[] color = {
						ColorParser.parseColor(background_color),
						ColorParser.parseColor(background_color) };
				out = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
				out.setStroke(border_width,
                        ColorParser.parseColor(border_color));
				out.setCornerRadius(border_radius);
			}

			if (background_color_pressed.length() > 0) {
				int[] color_pressed = {
                        ColorParser.parseColor(background_color_pressed),
                        ColorParser.parseColor(background_color_pressed) };
				// The pressed version shares border width, border color and radius with the normal
				// one; only the fill changes.
				GradientDrawable out_pressed = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, color_pressed);
				out_pressed.setStroke(border_width,
                        ColorParser.parseColor(border_color));
				out_pressed.setCornerRadius(border_radius);

				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState( new int[] { - android.R.attr.state_pressed },
		                out );
				stateListDrawable.addState( new int[] { android.R.attr.state_pressed },
		                out_pressed );		

				return stateListDrawable;
			}

		} else {
			// Empty or null args only log a stack trace and return null.
			try {
				throw new Exception("drawable values null or empty");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		return out;
	}

}
