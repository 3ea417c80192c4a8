/*
 * Wraps one form field described in JSON. On its first call, getView inflates the layout resource
 * named by the field's "template", or "formtmpl" plus its control_type, lower-cased. The view is
 * then cached. styleView passes that cached view to the OptimusPrime transformer registered under
 * the same name, so it must run after getView. Group and name for serialization come straight from
 * the JSON, and subclasses supply the value, the validation and the clearing.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.components.transformers.OptimusPrime;

import org.json.JSONObject;

/**
 * One field of a form. Its view is the layout named by the field's "template", by default
 * "formtmpl" + control_type (formtmpltextfield, formtmpldatepicker...), inflated once. Its
 * value is serialized under "group" and "name".
 */
public abstract class FormField implements FormSerializationListener {

    protected final MIAFormComponent miaFormComponent;
    protected final Context context;
    protected final ViewGroup container;
    protected final JSONObject field;
    protected final boolean allows_responder_chain;
    protected View view;

    public FormField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        this.miaFormComponent = miaFormComponent;
        this.context = context;
        this.container = container;
        this.field = field;
        this.allows_responder_chain = allows_responder_chain;
    }

    private String getTemplate() {
        // Resource names are lower case, so a control_type of "TextField" still finds the layout
        // "formtmpltextfield".
        return field.optString("template", "formtmpl" + field.optString("control_type")).toLowerCase();
    }

    public View getView() {
        if (view == null) {
            // getIdentifier gives 0 when no layout has this name.
            int layout = context.getResources().getIdentifier(getTemplate(), "layout", context.getPackageName());
            // The container is passed only so the inflated root gets its layout params; with false
            // the view is not attached, and the caller adds it.
            view = LayoutInflater.from(context).inflate(layout, container, false);
        }
        return view;
    }

    /**
     * Applies the transformer named like the template.
     */
    public void styleView() {
        OptimusPrime.getInstance().transform(getTemplate(), view);
    }

    public abstract boolean checkFieldValidity();

    public abstract void clearField();

    @Override
    public String onGroupRequested() {
        // optString gives "" when the JSON has no "group", and the same holds for "name" below.
        return field.optString("group");
    }

    @Override
    public String onFieldRequested() {
        return field.optString("name");
    }
}
