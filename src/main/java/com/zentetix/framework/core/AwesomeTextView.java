package com.zentetix.framework.core;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView that draws its text in the icon font (webFont.ttf), so a glyph code such as
 * "\uf1e0" shows as an icon.
 */
public class AwesomeTextView extends TextView {

	private static final String ICON_FONT = "webFont.ttf";

	public AwesomeTextView(Context context) {
		super(context);
		setTypeface(FontManager.getInstance(context).getFont(ICON_FONT));
	}
}
