package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;

import org.json.JSONObject;

/**
 * <b>Class</b> FormFieldFactory<br>
 * Factory to create form fields.
 */
public class FormFieldFactory {

    /**
     * Returns a FormField depending on the field control type.
     *
     * @param miaFormComponent The FormComponent that this field belongs to for callback.
     * @param context          the context.
     * @param container        the container this field is gonna get attached to.
     * @param field            the JSONObject which defines the field properties.
     * @return a FormField depending on the field control type, or null if field is null or has no control type
     */
    public static FormField createFormField(MIAFormComponent miaFormComponent, Context context,
                                            ViewGroup container, JSONObject field,
                                            boolean allows_responder_chain, boolean hidden) {
        // Checks run in order and compare case-insensitively, so "TextField" matches textfield.
        // Any other control type, including an empty one, falls through to BaseFormField. Null is
        // returned only when field is null or has no control_type key. Every constructor receives
        // the same arguments unchanged.
        return (field != null && field.has("control_type"))
                ? field.optString("control_type").equalsIgnoreCase("textfield")
                ? new FormTextField(miaFormComponent, context, container, field, allows_responder_chain, hidden)
                : field.optString("control_type").equalsIgnoreCase("note")
                ? new FormNote(miaFormComponent, context, container, field, allows_responder_chain, hidden)
                : field.optString("control_type").equalsIgnoreCase("toggle")
                ? new FormToggle(miaFormComponent, context, container, field, allows_responder_chain, hidden)
                : field.optString("control_type").equalsIgnoreCase("button")
                ? new FormButton(miaFormComponent, context, container, field, allows_responder_chain, hidden)
                : field.optString("control_type").equalsIgnoreCase("datepicker")
                ? new FormDate(miaFormComponent, context, container, field, allows_responder_chain, hidden)
                : field.optString("control_type").equalsIgnoreCase("timepicker")
                ? new FormTime(miaFormComponent, context, container, field, allows_responder_chain, hidden)
                : new BaseFormField(miaFormComponent, context, container, field, allows_responder_chain, hidden)
                : null;
    }


}
