package com.zentetix.framework.core;

import android.content.Context;
import android.util.TypedValue;

/**
 * A navbar button: an icon font glyph on a text view, sized for the 56dp bar.
 */
public class CustomNavButton extends AwesomeTextView {

	public CustomNavButton(Context context) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	}

	/**
	 * Shows the glyph (for example NavigationHelper.getLeftIcon) in the icon font.
	 */
	public void setIcon(String icon) {
		setText(icon);
	}
}
