/*
 * Hides the price box when either the points value label or the points description label shows
 * empty text. The check runs only when both labels exist, and the box is never set visible here.
 */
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
        final TextView pointsValueLabel = (TextView) view.findViewById(R.id.points_value_lbl);

        final TextView pointsDescLabel = (TextView) view.findViewById(R.id.points_desc);

        final View priceBox = view.findViewById(R.id.priceBox);

        if (pointsValueLabel != null && pointsDescLabel != null) {
            final String pointsValue = pointsValueLabel.getText().toString();

            final String pointsDesc = pointsDescLabel.getText().toString();

            // Only a truly empty string matches, so whitespace-only text leaves the box shown.
            if (pointsValue.equalsIgnoreCase("") || pointsDesc.equalsIgnoreCase("")) {
                priceBox.setVisibility(View.GONE);
            }
        }
    }
}
