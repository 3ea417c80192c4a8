/*
 * Builds an alert on the action's activity with one OK button that only dismisses it. The title is
 * set only when it is non-empty, and the message always is. The activity comes only from the
 * Activity constructor. The listener is never called, so nothing can be chained after the alert.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

/**
 * "ShowAlert": an alert with args.title and args.message (string resource names or texts).
 */
public class ShowDialogAction extends BaseAction {

    public ShowDialogAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        super(action, activity, onActionListener, messageDispatcherListener);
    }

    public void execute() {
        // Missing args gives an alert with no title.
        JSONObject args = action.has("args") ? action.optJSONObject("args") : new JSONObject();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (args.optString("title").length() > 0)
            builder.setTitle(StringUtils.localize(activity, args.optString("title")));
        builder.setMessage(StringUtils.localize(activity, args.optString("message")));
        // The button text is the platform's own OK string, so it follows the device language.
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
