/*
 * Button field whose view comes from the base field; when that view is a TextView, its text is set
 * from the localized label. It carries no input, so validation always passes and its value is an
 * empty string, unlike the null of BaseFormField.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormButton extends FormField {

    public FormButton(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        // The base view is reused as it is, and only its text changes here.
        View button = super.getView();
        // The button shows the field's label; without one, its template's word.
        if (button instanceof TextView && field.optString("label").length() > 0) {
            ((TextView) button).setText(StringUtils.localize(context, field.optString("label")));
        }
        return button;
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
        return "";
    }

    @Override
    public void clearField() {
        //do nothing
    }
}
