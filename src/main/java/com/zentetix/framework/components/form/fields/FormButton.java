package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;

import org.json.JSONObject;

/**
 * Button field with no input of its own; it keeps the inherited view and styling.
 */
public class FormButton extends FormField {

    public FormButton(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    public void styleView() {
        super.styleView();
    }

    @Override
    public boolean checkFieldValidity() {
        return true;
    }

    @Override
    public String onValueRequested() {
        // Empty string, not null, and validation always passes, so a button never blocks the form.
        return "";
    }

    @Override
    public void clearField() {
        //do nothing
    }
}
