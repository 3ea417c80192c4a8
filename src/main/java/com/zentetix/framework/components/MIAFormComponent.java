/*
 * Builds a scrolling vertical layout with one field for each definition in args.fields, keeping
 * the built fields and their definitions in two index-aligned lists. The dispatcher reaches the
 * form through onMessageRecived. The validity checks in onUpdate, the invalid-field dialog and
 * serialization all walk formFields, and the first two read the definition at the same index. The
 * component reports ready only from onViewCreated, after onCreateView has filled both lists.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.actions.ShowControllerAction;
import com.zentetix.framework.components.form.fields.FormField;
import com.zentetix.framework.components.form.fields.FormFieldFactory;
import com.zentetix.framework.components.form.fields.FormSerializationListener;
import com.zentetix.framework.components.form.fields.HiddenField;
import com.zentetix.framework.components.form.serialization.policies.BaseFormSerializationPolicy;
import com.zentetix.framework.components.form.serialization.policies.DefaultFormSerializationPolicy;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form ("form_component"): one field for each item of args.fields, a "hidden" control_type
 * giving a HiddenField. A field with "required": 1 must be valid for areRequiredFieldsValid.
 * Answers getFormData ("default" extra: JSON text, otherwise a JSONObject of groups), showDialog
 * (names the invalid fields) and onUpdateListenerGiven (reports validity at once and on every
 * change).
 */
public class MIAFormComponent extends MIABaseComponent {

    private View view;
    /**
     * Index-aligned with fieldDefinitions: an entry is added to both lists together or to neither,
     * so index i in one always matches index i in the other.
     */
    private ArrayList<FormField> formFields = new ArrayList<FormField>();
    private ArrayList<JSONObject> fieldDefinitions = new ArrayList<JSONObject>();
    /**
     * Stays null until an onUpdateListenerGiven message arrives. Until then onUpdate still checks
     * the fields but reports to no one.
     */
    private MIADataSenderTmpl1.UpdateListener updateListener = null;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout fieldsLayout = new LinearLayout(getContext());
        fieldsLayout.setOrientation(LinearLayout.VERTICAL);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.default_margin);
        fieldsLayout.setPadding(margin, margin, margin, margin);
        scrollView.addView(fieldsLayout);
        view = scrollView;

        // Emptied before rebuilding, so a view created again for the same component does not keep
        // fields from an earlier layout next to the new ones.
        formFields.clear();
        fieldDefinitions.clear();
        JSONArray fields = getComponent().has("args") ? getComponent().optJSONObject("args").optJSONArray("fields") : null;
        // With no args or no fields array, fields is null and the loop never runs, which leaves an
        // empty form that counts as valid.
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            // Every field but the last lets the keyboard move on to the next one.
            FormField formField = (field != null && field.optString("control_type").equalsIgnoreCase("hidden"))
                    ? new HiddenField(this, getContext(), fieldsLayout, field, false, true)
                    : FormFieldFactory.createFormField(this, getContext(), fieldsLayout, field, i < fields.length() - 1, false);
            // A definition the factory cannot build is left out of both lists. With fields [a,
            // bad, c], formFields holds a and c at indexes 0 and 1, and fieldDefinitions holds
            // their definitions at the same indexes.
            if (formField == null)
                continue;

            View fieldView = formField.getView();
            // A field without a view is kept for validation and serialization but is not placed in
            // the layout. Styling runs only after the view has been added.
            if (fieldView != null) {
                fieldsLayout.addView(fieldView);
                formField.styleView();
            }
            formFields.add(formField);
            fieldDefinitions.add(field);
        }

        styleComponent(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        // Reports validity at once, so the listener knows the form's state before any field
        // changes.
        if (trigger_event.equalsIgnoreCase("onUpdateListenerGiven") && request.getExtra_info() instanceof MIADataSenderTmpl1.UpdateListener) {
            updateListener = (MIADataSenderTmpl1.UpdateListener) request.getExtra_info();
            onUpdate();
        } else if (trigger_event.equalsIgnoreCase("getFormData")) {
            // Each FormField is handed over as a FormSerializationListener, and the chosen policy
            // serializes the form from these.
            ArrayList<FormSerializationListener> listeners = new ArrayList<FormSerializationListener>(formFields);
            // The check is case-sensitive, unlike the trigger_event comparisons, so a null or
            // differently cased extra selects the base policy.
            return "default".equals(request.getExtra_info())
                    ? new DefaultFormSerializationPolicy(listeners).serializeForm()
                    : new BaseFormSerializationPolicy(listeners).serializeForm();
        } else if (trigger_event.equalsIgnoreCase("showDialog")) {
            showDialog();
        }

        // Every other event returns null, and so does onUpdateListenerGiven when its extra is not
        // an UpdateListener.
        return null;
    }

    /**
     * Called by the fields on every change: tells the update listener whether the required fields
     * and all fields are valid.
     */
    public void onUpdate() {
        // Both flags start true, so an empty form reports true for both. For example, a valid
        // required field plus an invalid optional one gives areRequiredFieldsValid true and
        // areAllFieldsValid false.
        boolean areRequiredFieldsValid = true;
        boolean areAllFieldsValid = true;
        for (int i = 0; i < formFields.size(); i++) {
            boolean valid = formFields.get(i).checkFieldValidity();
            areAllFieldsValid &= valid;
            // Only a "required" value of exactly 1 counts. A missing key reads as 0, so that field
            // is treated as optional.
            if (fieldDefinitions.get(i).optInt("required") == 1)
                areRequiredFieldsValid &= valid;
        }

        if (updateListener != null) {
            HashMap<String, Boolean> validation = new HashMap<String, Boolean>();
            validation.put("areRequiredFieldsValid", areRequiredFieldsValid);
            validation.put("areAllFieldsValid", areAllFieldsValid);
            updateListener.onUpdated(validation);
        }
    }

    /**
     * Opens the controller of the settings with this instance id, as a child.
     */
    public void loadControllerByInstanceId(String instance_id) {
        // Builds {"class": "ShowController", "args": {"controller_instance_id": instance_id}} and
        // runs it with this component's activity and dispatcher.
        JSONObject action = new JSONObject();
        try {
            action.put("class", "ShowController");
            action.put("args", new JSONObject().put("controller_instance_id", instance_id));
        } catch (JSONException je) {
            je.printStackTrace();
        }
        new ShowControllerAction(action, getActivity(), null, getDispatcher()).execute();
    }

    /**
     * Lists the fields that are not valid, by placeholder or else by name.
     */
    private void showDialog() {
        StringBuilder text = new StringBuilder(getContext().getString(R.string.form_invalid_fields));
        for (int i = 0; i < formFields.size(); i++) {
            if (!formFields.get(i).checkFieldValidity()) {
                JSONObject field = fieldDefinitions.get(i);
                // Each invalid field adds a new line under the header text. The placeholder is
                // used when present, otherwise the field's name, and the chosen text goes through
                // StringUtils.localize.
                text.append("\n").append(StringUtils.localize(getContext(), field.optString("placeholder", field.optString("name"))));
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(text.toString());
        // The OK button only closes the dialog, and the form is left unchanged.
        dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
