/*
 * Sizes a collection cell to three quarters of the screen width and makes its image fill the cell
 * with center cropping. It then toggles two boxes by whether their labels have text. The date box
 * is shown or hidden on each call. The other box is only ever hidden, and only when all three of
 * its labels are empty.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.core.MIAImageView;

public class CollectionTmplV8 extends BaseTransformer {
    public CollectionTmplV8() {
        super();
    }

    @Override
    public void transform(final View view) {

        // cell height based on device screen width
        final float screenWidth = view.getResources().getDisplayMetrics().widthPixels;

        // On a 1080px-wide screen the cell is 810px tall, and the cast drops any fraction.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.75F));

        view.setLayoutParams(layoutParams);

        // CENTER_CROP with MATCH_PARENT fills the whole cell, cropping the image rather than
        // stretching it.
        if (view.findViewById(R.id.image0) != null) {
            final MIAImageView miaImageView = (MIAImageView) view.findViewById(R.id.image0);
            miaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            miaImageView.setLayoutParams(imageParams);
        }

        final TextView dd_label = (TextView) view.findViewById(R.id.dd_label);

        final TextView mm_label = (TextView) view.findViewById(R.id.mm_label);

        final View label2Box = view.findViewById(R.id.label2Box);

        // Both date labels must exist; if either one is empty the box is hidden, otherwise it is
        // shown again.
        if (dd_label != null && mm_label != null) {
            if (dd_label.getText().toString().length() == 0 || mm_label.getText().toString().length() == 0) {
                label2Box.setVisibility(View.GONE);
            } else {
                label2Box.setVisibility(View.VISIBLE);
            }
        }

        // hide the box when all of its labels are empty

        final TextView label0 = (TextView) view.findViewById(R.id.label0);

        final TextView label1 = (TextView) view.findViewById(R.id.label1);

        final TextView label3 = (TextView) view.findViewById(R.id.label3);

        final View boxView = view.findViewById(R.id.boxView);

        // Runs only if all three labels exist, and hides the box only when every one of them is
        // empty.
        if (label0 != null && label1 != null && label3 != null) {

            if (label0.getText().toString().length() == 0 && label1.getText().toString().length() == 0 && label3.getText().toString().length() == 0) {
                boxView.setVisibility(View.GONE);
            }
        }
    }
}
