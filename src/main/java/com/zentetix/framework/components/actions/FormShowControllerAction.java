/*
 * Copies the action, asks the form for getFormData and expects a JSONObject of groups, each
 * mapping field names to values. It flattens those fields into the copy's controller_args and runs
 * a ShowControllerAction with the copy. Because the fields are written only into the copy,
 * this.action keeps its configured arguments.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;

import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.components.models.MessageModel;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "FormShowController": a ShowController whose controller_args also carry every field of the
 * form args.form_component_id (by field name, whatever its group).
 */
public class FormShowControllerAction extends BaseAction {

    public FormShowControllerAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        super(action, activity, onActionListener, messageDispatcherListener);
    }

    public void execute() {
        try {
            // Copied through its text, so the puts below change only the copy and not this.action.
            JSONObject showController = new JSONObject(action.toString());
            JSONObject args = showController.optJSONObject("args");

            MessageModel getFormData = new MessageModel(null, null, "getFormData");
            Object data = dispatcherListener.dispatchMessageByComponentId(args.optString("form_component_id"), getFormData);
            // Any other answer stops the action with nothing shown.
            if (!(data instanceof JSONObject))
                return;

            // Configured controller_args are kept, and a form field with the same name replaces
            // its value.
            JSONObject controller_args = args.has("controller_args") ? args.optJSONObject("controller_args") : new JSONObject();
            Iterator<String> groups = ((JSONObject) data).keys();
            while (groups.hasNext()) {
                JSONObject group = ((JSONObject) data).optJSONObject(groups.next());
                // Every group must be an object. When two groups share a field, as in
                // {"a":{"n":1},"b":{"n":2}}, the group iterated last decides n.
                Iterator<String> names = group.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    controller_args.put(name, group.opt(name));
                }
            }
            args.put("controller_args", controller_args);

            // Runs at once on this thread with the same listener and dispatcher.
            new ShowControllerAction(showController, activity, onActionListener, dispatcherListener).execute();
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
}
