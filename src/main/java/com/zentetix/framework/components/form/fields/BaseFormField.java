/*
 * Fallback field that FormFieldFactory builds when control_type matches none of its known types.
 * It shows an empty View, always passes validation, reports a null value and ignores clearing.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;

import org.json.JSONObject;

public class BaseFormField extends FormField {

    public BaseFormField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        // A fresh empty View is made on each call, and it holds no state.
        return new View(context);
    }

    @Override
    public boolean checkFieldValidity() {
        return true;
    }

    @Override
    public String onValueRequested() {
        return null;
    }

    @Override
    public void clearField() {
        //do nothing
    }

}
