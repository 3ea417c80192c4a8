/*
 * Shows an alert dialog with a title and message when another component reports an error. The
 * default title and message are resolved once in onCreate. An errorCodeReceived MessageModel shows
 * the defaults, while a HashMap message can supply its own message text. Pressing OK sends dismiss
 * to the loading_view component, so a loading indicator left open by the failed action closes with
 * the dialog.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ResponseObject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MIAErrorViewComponent extends MIABaseComponent {

    private String defErrorTitle;
    private String defErrorMessage;

    @Override
    public boolean hasUI() {
           return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

    	setRetainInstance(true);

        try {
            // Falls back to the literal word warning if the resource lookup throws.
            defErrorTitle = getActivity().getResources().getString(R.string.warning);
        }
        catch(Exception e) {
            e.printStackTrace();
            defErrorTitle = "warning";
        }

        try {
            // args.message is taken as the name of a string resource. A value that names no
            // resource gives id 0, getString throws, and the catch uses the text itself as the
            // message.
            defErrorMessage = getActivity().getResources().getString(getContext().getApplicationContext().getResources().getIdentifier(getComponent().optJSONObject("args").optString("message"), "string", getActivity().getPackageName()));
        }
        catch (Exception e) {
            e.printStackTrace();
            defErrorMessage = getComponent().optJSONObject("args").optString("message");
        }



    	componentIsReady();

    }

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		if (message instanceof MessageModel) {
			if (((MessageModel)message).getTrigger_event().compareToIgnoreCase("errorCodeReceived")==0) {
                ResponseObject responseObject = (ResponseObject)((MessageModel)message).getExtra_info();

                try {
                    // Posted to the UI thread, so the dialog is shown there whichever thread
                    // delivered the message.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(defErrorTitle, defErrorMessage);
                        }
                    });
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

			}
		} else if (message instanceof HashMap) {
            // Only the message entry is read; a missing one falls back to the default text, and
            // the title is always the default.
            final HashMap<String,Object> data = (HashMap<String,Object>)message;
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(defErrorTitle, data.get("message") == null ? defErrorMessage : (String) data.get("message"));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		// Always returns null, so callers get no reply.
		return null;
	}

    private void showError(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);

        dialog.setMessage(message == null ? "" : message);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                JSONObject map = new JSONObject();
                try {
                    map.put("dismiss","dismiss");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                getDispatcher().dispatchMessageByComponentName("loading_view", map);
            }
        });
        dialog.show();
    }

	@Override
	public void onComponentsReady() {
		// nothing to do here ...
	}

}
