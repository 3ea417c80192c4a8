package com.zentetix.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text input of the form templates: an EditText raised above its background by 2dp.
 */
public class ElevationEditText extends EditText {

    public ElevationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setElevation(2 * context.getResources().getDisplayMetrics().density);
    }
}
