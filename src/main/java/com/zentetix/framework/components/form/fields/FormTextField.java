/*
 * Single-line text field that configures the base view's ElevationEditText from the field JSON.
 * The keyboard action comes from allows_responder_chain, the input type from data_type, the hint
 * from placeholder and the initial text from label. Each text change calls the form's onUpdate.
 * getView stores the editText, so it must run before validation, value reads or clearing.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.core.ElevationEditText;
import com.zentetix.framework.utils.EmailUtils;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormTextField extends FormField {

    private ElevationEditText editText;
    
    public FormTextField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        editText = (ElevationEditText) super.getView();
        
        // With a responder chain the keyboard shows a Next action; otherwise it offers no action.
        if (allows_responder_chain) {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }
        
        // data_type picks the keyboard. Email gives text with the email variation, number gives
        // the phone class for digits and dial symbols, and password gives masked text. Any other
        // value, including a missing one, gives text with autocomplete.
        editText.setInputType(field.optString("data_type").equalsIgnoreCase("email")
                ? InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                : field.optString("data_type").equalsIgnoreCase("number")
                ? InputType.TYPE_CLASS_PHONE
                : field.optString("data_type").equalsIgnoreCase("password")
                ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                | InputType.TYPE_CLASS_TEXT); //set modes
        
        if (field.has("placeholder") && field.optString("placeholder").length() > 0) {
            editText.setHint(StringUtils.localize(context, field.optString("placeholder")));
        }
        // A non-empty label becomes the initial text rather than the hint, so the
        // field starts non-empty.
        if (field.has("label") && field.optString("label").length() > 0) {
        	editText.setText(StringUtils.localize(context, field.optString("label")));
        }

        // The watcher is added after the label is set, so prefilling does not call onUpdate, while
        // later edits and clearField do.
        editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				miaFormComponent.onUpdate();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//empty
			}

			@Override
			public void afterTextChanged(Editable s) {
				//empty
			}
		});
        
        return editText;
    }
    
    public void styleView() {
        super.styleView();
    }

    @Override
    public boolean checkFieldValidity() {
        // Email fields also need an address that passes EmailUtils.isValidAddress; all other types
        // only need some text.
        return field.optString("data_type").equalsIgnoreCase("email")
                ? editText.getText().toString().length() > 0 && EmailUtils.isValidAddress(editText.getEditableText().toString())
                : editText.getText().toString().length() > 0;
    }

    @Override
    public String onValueRequested() {
    	// Returns the raw text without trimming it.
    	return editText.getText().toString();
    }

    @Override
    public void clearField() {
    	editText.setText("");
    }
}
