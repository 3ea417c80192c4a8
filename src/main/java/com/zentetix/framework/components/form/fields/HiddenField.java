/*
 * Field with no view that carries a fixed value from the field JSON. getView returns null, styling
 * and clearing do nothing, and validation always passes.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;

import org.json.JSONObject;

public class HiddenField extends FormField {

    public HiddenField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        return null;
    }

    public void styleView() {
        //do nothing
    }

    @Override
    public boolean checkFieldValidity() {
        return true;
    }

    @Override
    public String onValueRequested() {
        // optString gives an empty string when value is missing, so the result is not null in that
        // case.
        return field.optString("value");
    }

    @Override
    public void clearField() {
        //do nothing
    }
}
