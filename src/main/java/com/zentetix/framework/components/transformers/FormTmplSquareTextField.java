package com.zentetix.framework.components.transformers;

public class FormTmplSquareTextField extends FormTmplTextField {
    public FormTmplSquareTextField() {
        super();
    }

    /**
     * The same box as the plain text field, with square corners.
     */
    @Override
    protected float getCornerRadius(final float density) {
        return 0;
    }
}
