/*
 * Builds a speech-bubble view: a translucent white body with a tinted arrow image centered below
 * it. The constructors only pass through to RelativeLayout, so no children exist until
 * initialize() is called. Callers then place their content in the body returned by
 * getContainerView().
 */
package com.zentetix.framework.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.utils.Utils;

@SuppressWarnings("FieldCanBeLocal")
public class Bubble extends RelativeLayout {

    /**
     * The body view that the arrow is anchored under; it stays null until initialize() runs.
     */
    private RelativeLayout container;

    private ImageView arrow;

    public Bubble(Context context) {
        super(context);
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates, styles and attaches both children; none of the constructors call it.
     */
    public void initialize() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        container = new RelativeLayout(getContext());
        // The id lets the arrow's BELOW rule refer to this body.
        container.setId(R.id.bubble_view_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Slightly translucent white background for the bubble body
        LayerDrawable ld = Utils.getCustomDrawable(getContext(), 0xEFFFFFFF, 0xEFFFFFFF, 0, 0, 4, 0, 0, 0, 0);
        container.setBackgroundDrawable(ld);
        // Elevation and translation are 4dp converted to pixels by screen density, so at density
        // 2.0 each is 8px.
        container.setElevation(4 * getContext().getResources().getDisplayMetrics().density);
        container.setTranslationZ(4 * getContext().getResources().getDisplayMetrics().density);
        arrow = new ImageView(getContext());
        arrow.setId(R.id.bubble_view_arrow);
        // Arrow width is 56dp in pixels, so 84px at density 1.5, while its height wraps the image.
        RelativeLayout.LayoutParams paramsArrow = new RelativeLayout.LayoutParams((int) (56f * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsArrow.addRule(RelativeLayout.BELOW, R.id.bubble_view_container);
        paramsArrow.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        arrow.setImageResource(R.drawable.bubble_arrow);
        // SRC_IN paints the arrow's visible pixels with the body's own translucent white, so both
        // read as one shape.
        arrow.setColorFilter(new PorterDuffColorFilter(0xEFFFFFFF, PorterDuff.Mode.SRC_IN));
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        arrow.setElevation(4 * getContext().getResources().getDisplayMetrics().density);
        arrow.setTranslationZ(4 * getContext().getResources().getDisplayMetrics().density);
        addView(container, params);
        addView(arrow, paramsArrow);
        postInvalidate();
    }

    public RelativeLayout getContainerView() {
        return container;
    }

}
