package com.zentetix.framework.core;

/**
 * Reads the colours of settings and style rules. They are hex text, with or without a leading "#":
 * "RRGGBB" is opaque and "RRGGBBAA" carries the alpha last, so "ffffff4d" is white at 30%.
 */
public class ColorParser {

	/**
	 * Transparent (0) when the text is missing or not such a colour.
	 */
	public static int parseColor(String color) {
		return parseColor(color, 0);
	}

	public static int parseColor(String color, int defaultColor) {
		if (color == null) {
			return defaultColor;
		}
		String hex = color.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		try {
			if (hex.length() == 6) {
				return 0xFF000000 | Integer.parseInt(hex, 16);
			} else if (hex.length() == 8) {
				long rgba = Long.parseLong(hex, 16);
				// RRGGBBAA becomes Android's AARRGGBB
				return (int) (((rgba & 0xFF) << 24) | (rgba >> 8));
			}
		} catch (NumberFormatException e) {
			// not hex: the default below
		}
		return defaultColor;
	}
}
