package com.zentetix.framework.components.transformers;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class FormTmplTextField extends BaseTransformer {
    public FormTmplTextField() {
        super();
    }

    @Override
    public void transform(final View view) {
        final float density = view.getResources().getDisplayMetrics().density;

        // The form's text field sits in a white box with a 1dp light grey border and rounded
        // corners, its text 8dp inside.
        final GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setStroke(Math.max(1, (int) density), Color.LTGRAY);
        box.setCornerRadius(getCornerRadius(density));
        view.setBackgroundDrawable(box);

        final int padding = (int) (8 * density);
        view.setPadding(padding, padding, padding, padding);
    }

    protected float getCornerRadius(final float density) {
        return 4 * density;
    }
}
