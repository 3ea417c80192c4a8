/*
 * Multi-line text field built on the base view's ElevationEditText. getView sets it up for
 * wrapping multi-line input, prefills it from the label, caps its line count from max_chars and
 * calls the form's onUpdate on each text change. It must run before the other methods, which read
 * the stored editText.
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

public class FormNote extends FormField {

    private ElevationEditText editText;
    
    public FormNote(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        editText = (ElevationEditText) super.getView();
        editText.setHorizontallyScrolling(false);
        // IME_NULL asks the keyboard for no editor action.
        editText.setImeOptions(EditorInfo.IME_NULL);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE); //set mode to input (multi-line text)
        
        if (field.has("placeholder") && field.optString("placeholder").length() > 0) {
            editText.setHint(StringUtils.localize(context, field.optString("placeholder")));
        }
        if (field.has("label") && field.optString("label").length() > 0) {
        	editText.setText(StringUtils.localize(context, field.optString("label")));
        }

        // The watcher is attached after the label text is set, so prefilling does not call
        // onUpdate, but the setText in clearField does.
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
        
        int maxChars = 300;
        try {
        	// max_chars is parsed as a float and truncated, so 120.7 gives 120; a missing or
        	// non-numeric value throws, is caught and leaves the limit at 300.
        	maxChars = (int) Float.parseFloat(field.optString("max_chars"));
        } catch (Exception e) {
			e.printStackTrace();
		}
        // This is integer division: 120 gives 4 lines, the default 300 gives 12, and anything
        // under 50 is raised to 1.
        int maxLines = Math.max(1, maxChars / 25); //approx 25 chars per line
    	editText.setMaxLines(maxLines);
    
        return editText;
    }

    public void styleView() {
        super.styleView();
    }

    @Override
    public boolean checkFieldValidity() {
        // Email fields must also pass EmailUtils.isValidAddress; every other data type only needs
        // non-empty text.
        return field.optString("data_type").equalsIgnoreCase("email")
                ? editText.getText().toString().length() > 0 && EmailUtils.isValidAddress(editText.getEditableText().toString())
                : editText.getText().toString().length() > 0;
    }

    @Override
    public String onValueRequested() {
    	return editText.getText().toString();
    }

    @Override
    public void clearField() {
    	editText.setText("");
    }
}
