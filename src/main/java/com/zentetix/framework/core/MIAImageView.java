package com.zentetix.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the row templates (id image0), which the data binding fills and the
 * transformers size and crop.
 */
public class MIAImageView extends ImageView {

	public MIAImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
