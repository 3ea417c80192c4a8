/*
 * Prepares a table cell. It sets fonts on the remove and cancel labels when they are present.
 * Then, for each of two property rows, it shows the icon and caption labels only when both have
 * text, and hides both otherwise. Every lookup is null-checked, so a layout missing any of these
 * views is left as it is for that part.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

public class MIABasicTableViewCell extends BaseTransformer {
    public MIABasicTableViewCell() {
        super();
    }

    @Override
    public void transform(final View view) {
        // Logs on the debug channel once for each transformed view.
        Logger.onChannel(Channel.DEBUG, "# MIABasicTableViewCell is transforming...");

        final TextView remove_icon = (TextView) view.findViewById(R.id.remove_lbl);
        if (remove_icon != null) {
            // Fonts are fetched by file name from the shared FontManager for this view's context.
            remove_icon.setTypeface(FontManager.getInstance(view.getContext()).getFont("webfont.ttf"));
        }
        final TextView cancel_label = (TextView) view.findViewById(R.id.cancel_lbl);
        if (cancel_label != null) {
            cancel_label.setTypeface(FontManager.getInstance(view.getContext()).getFont("Roboto-Regular.ttf"));
        }

        // show the property labels only when both icon and caption have text

        final TextView firstPropertyIconLabel = (TextView) view.findViewById(R.id.firstPropertyIconLabel);

        final TextView firstPropertyCaptionLabel = (TextView) view.findViewById(R.id.firstPropertyCaptionLabel);

        // A pair is handled only when both labels exist; if one is missing, both are left
        // untouched.
        if (firstPropertyIconLabel != null && firstPropertyCaptionLabel != null) {
            if (firstPropertyIconLabel.getText().toString().length() == 0 || firstPropertyCaptionLabel.getText().toString().length() == 0) {
                firstPropertyIconLabel.setVisibility(View.GONE);
                firstPropertyCaptionLabel.setVisibility(View.GONE);
            } else {
                // Setting VISIBLE again matters when the same view was hidden by an earlier call
                // with empty text.
                firstPropertyIconLabel.setVisibility(View.VISIBLE);
                firstPropertyCaptionLabel.setVisibility(View.VISIBLE);
            }
        }

        final TextView secondPropertyIconLabel = (TextView) view.findViewById(R.id.secondPropertyIconLabel);

        final TextView secondPropertyCaptionLabel = (TextView) view.findViewById(R.id.secondPropertyCaptionLabel);

        // The same rule as the first pair, applied to the second pair on its own.
        if (secondPropertyIconLabel != null && secondPropertyCaptionLabel != null) {
            if (secondPropertyIconLabel.getText().toString().length() == 0 || secondPropertyCaptionLabel.getText().toString().length() == 0) {
                secondPropertyIconLabel.setVisibility(View.GONE);
                secondPropertyCaptionLabel.setVisibility(View.GONE);
            } else {
                secondPropertyIconLabel.setVisibility(View.VISIBLE);
                secondPropertyCaptionLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
