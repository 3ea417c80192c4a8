package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;

public class MIAProductCollectionCartCellTmpl1 extends MIAProductCollectionCartCellTmpl0 {
    public MIAProductCollectionCartCellTmpl1() {
        super();
    }

    @Override
    public void transform(final View view) {
        super.transform(view);

        // This cell also has a description line (label3), which takes room only when it has text.
        final TextView label3 = (TextView) view.findViewById(R.id.label3);
        if (label3 != null) {
            label3.setVisibility(label3.getText().length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
