package com.zentetix.framework.components.transformers;

import android.view.View;

/**
 * A transformer adjusts the views of one row template after its data is bound. OptimusPrime keeps
 * one per template id.
 */
public abstract class BaseTransformer {

    public BaseTransformer() {
        super();
    }

    public abstract void transform(final View view);
}
