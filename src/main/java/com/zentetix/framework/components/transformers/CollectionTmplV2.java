package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

public class CollectionTmplV2 extends BaseTransformer {
    public CollectionTmplV2() {
        super();
    }

    @Override
    public void transform(final View view) {
        // add here your custom transformers like the one below
        final TextView label0 = (TextView) view.findViewById(R.id.points_value_lbl);

        final TextView label1 = (TextView) view.findViewById(R.id.points_desc);

        final View priceBox = view.findViewById(R.id.priceBox);

        // The check runs only when both labels exist. The layout must then also contain priceBox,
        // since it is not null-checked.
        if (label0 != null && label1 != null) {
            final String label0Str = label0.getText().toString();

            final String label1Str = label1.getText().toString();

            if (label0Str.equalsIgnoreCase("") || label1Str.equalsIgnoreCase("")) {
                // Hidden if either label is empty. This method never makes priceBox visible again.
                priceBox.setVisibility(View.GONE);
            }
        }
    }
}
