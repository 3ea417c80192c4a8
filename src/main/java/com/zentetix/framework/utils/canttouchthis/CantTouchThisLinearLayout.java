package com.zentetix.framework.utils.canttouchthis;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that keeps every touch its children leave unhandled, so nothing under it (a
 * list behind an overlay) receives it. The listener is told of each touch that begins here.
 */
public class CantTouchThisLinearLayout extends LinearLayout {

    private CantTouchThisListener onTouchThisListener;

    public CantTouchThisLinearLayout(Context context) {
        super(context);
    }

    public void setOnTouchThisListener(CantTouchThisListener onTouchThisListener) {
        this.onTouchThisListener = onTouchThisListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onTouchThisListener != null) {
            onTouchThisListener.onTouchThis();
        }
        return true;
    }
}
