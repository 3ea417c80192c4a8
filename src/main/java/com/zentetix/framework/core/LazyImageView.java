package com.zentetix.framework.core;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view that MIASimpleImageComponent shows and styles from its rules.
 */
public class LazyImageView extends ImageView {

	public LazyImageView(Context context) {
		super(context);
	}
}
