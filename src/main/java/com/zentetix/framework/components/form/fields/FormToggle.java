/*
 * Checkbox field whose label text comes from placeholder and whose checked state starts from
 * default. Checking or unchecking calls the form's onUpdate, and tapping the label asks the form
 * to load a controller named in args. getView must run first, because the other methods use the
 * toggle it stores.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class FormToggle extends FormField {

    private TextView label;
    private CheckBox toggle;

    public FormToggle(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        // The returned view is not kept; the lookups below read the inherited view field, so this
        // call must come first.
        super.getView();

        label = (TextView) view.findViewById(R.id.label);
        toggle = (CheckBox) view.findViewById(R.id.toggle);
        label.setText(StringUtils.localize(context, field.optString("placeholder")));
        // optInt gives 0 when default is missing or not a number, so only a default of 1 starts
        // the box checked.
        toggle.setChecked(field.optInt("default") == 1);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                miaFormComponent.onUpdate();
            }
        });

        view.findViewById(R.id.label).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The instance id is read from args.ctrl_instance_id at tap time, not when the
                // view is built. Without args there is nothing to open.
                if (field.optJSONObject("args") == null) return;
                String instance_id = field.optJSONObject("args").optString("ctrl_instance_id");
                miaFormComponent.loadControllerByInstanceId(instance_id);
            }
        });

        return view;
    }

    public void styleView() {
        super.styleView();
    }

    @Override
    public boolean checkFieldValidity() {
        // Valid only while checked, so an unchecked toggle fails validation.
        return toggle.isChecked();
    }

    @Override
    public String onValueRequested() {
        return toggle.isChecked() ? "1" : "0";
    }

    @Override
    public void clearField() {
        // Resetting to the default calls onUpdate through the listener whenever the checked state
        // actually changes.
        toggle.setChecked(field.optInt("default") == 1);
    }
}
