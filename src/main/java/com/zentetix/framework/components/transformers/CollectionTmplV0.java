package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

public class CollectionTmplV0 extends BaseTransformer {
    public CollectionTmplV0() {
        super();
    }

    @Override
    public void transform(final View view) {
        final TextView label0 = (TextView) view.findViewById(R.id.label0);

        final TextView label1 = (TextView) view.findViewById(R.id.label1);

        final View boxView = view.findViewById(R.id.boxView);

        // The label box shows only while one of its labels has text, so the image fills cells
        // without any.
        if (label0 != null && label1 != null && boxView != null) {
            if (label0.getText().length() == 0 && label1.getText().length() == 0) {
                boxView.setVisibility(View.GONE);
            } else {
                boxView.setVisibility(View.VISIBLE);
            }
        }
    }
}
