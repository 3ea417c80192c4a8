package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

public class MIAPoiTmplCell extends BaseTransformer {
    public MIAPoiTmplCell() {
        super();
    }

    @Override
    public void transform(final View view) {
        // Under the place's name (label0), the address (label1) and distance (label3) lines take
        // room only when they have text.
        hideWhenEmpty((TextView) view.findViewById(R.id.label1));
        hideWhenEmpty((TextView) view.findViewById(R.id.label3));
    }

    private void hideWhenEmpty(final TextView label) {
        if (label != null) {
            label.setVisibility(label.getText().length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
