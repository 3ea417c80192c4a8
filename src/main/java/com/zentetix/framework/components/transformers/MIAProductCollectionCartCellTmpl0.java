package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

public class MIAProductCollectionCartCellTmpl0 extends BaseTransformer {
    public MIAProductCollectionCartCellTmpl0() {
        super();
    }

    @Override
    public void transform(final View view) {
        final TextView pointsValueLabel = (TextView) view.findViewById(R.id.points_value_lbl);

        final TextView pointsDescLabel = (TextView) view.findViewById(R.id.points_desc);

        final View priceBox = view.findViewById(R.id.priceBox);

        // A product's price box shows only when both its points and their caption have text. Cart
        // cells are recycled, so it is shown again when they do.
        if (pointsValueLabel != null && pointsDescLabel != null && priceBox != null) {
            if (pointsValueLabel.getText().length() == 0 || pointsDescLabel.getText().length() == 0) {
                priceBox.setVisibility(View.GONE);
            } else {
                priceBox.setVisibility(View.VISIBLE);
            }
        }
    }
}
