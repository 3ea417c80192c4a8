/*
 * Asks the form component for its data with getFormData and, when it answers with a String, shows
 * the loading view and posts that text as the raw body on a background HTTP thread. Both listener
 * callbacks dismiss the loading view first. A failed request, an unreadable answer or one carrying
 * an "error" object goes to error_view. Any other answer is handed, as its raw text, to the
 * OnActionListener.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;

import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "FormSend": posts the data of the form args.form_component_id as JSON to args.api. An answer
 * with "error" goes to the error_view, any other answer to the OnActionListener.
 */
public class FormSendAction extends BaseAction {

    public FormSendAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        super(action, activity, onActionListener, messageDispatcherListener);
    }

    public void execute() {
        // args must be present, since the next lines read from it without a null check.
        JSONObject args = action.optJSONObject("args");

        MessageModel getFormData = new MessageModel(null, "default", "getFormData");
        Object data = dispatcherListener.dispatchMessageByComponentId(args.optString("form_component_id"), getFormData);
        // Any other answer, such as null when no component has that id, ends the action before the
        // loading view is shown or a request is made.
        if (!(data instanceof String))
            return;

        dispatchLoading("loading");

        // The listener field is set by its initializer when the object is built, so it is ready
        // here.
        HttpBackgroundThread thread = new HttpBackgroundThread(activity, args.optString("api"), onDownloadListener);
        thread.setReq_mode("POST_RAW");
        thread.setResp_type(11);
        thread.setShowDialog(false);
        // The body is the form's JSON text as bytes in the platform charset, which is UTF-8 on
        // Android.
        thread.setRaw(data.toString().getBytes());
        thread.start();
    }

    private void dispatchLoading(String state) {
        JSONObject val = new JSONObject();
        try {
            // The message is a one-key object such as {"loading":"loading"} or
            // {"dismiss":"dismiss"}.
            val.put(state, state);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        dispatcherListener.dispatchMessageByComponentName("loading_view", val);
    }

    private HttpBackgroundThread.OnDownloadListener onDownloadListener = new HttpBackgroundThread.OnDownloadListener() {

        @Override
        public void onJSONDownloadListener(ResponseObject responseObject, Class<?> json_type, String url, String tag) {
            // Dismissed before parsing, so the loading view closes whatever the answer holds.
            dispatchLoading("dismiss");

            HashMap<String, Object> response = null;
            String body = null;
            try {
                body = Utils.inputStreamToString(responseObject.getInputStream());
                // A read or parse failure leaves response null, which leads to the empty error
                // below even when body holds text.
                response = (HashMap<String, Object>) JSONParser.getInstance().parse(body, HashMap.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only an "error" object counts: an answer such as {"error":"x"} is not a Map and
            // reaches onActionComplete.
            if (response != null && response.get("error") instanceof Map) {
                dispatcherListener.dispatchMessageByComponentName("error_view", new HashMap<String, Object>((Map<String, Object>) response.get("error")));
            } else if (response == null) {
                dispatcherListener.dispatchMessageByComponentName("error_view", new HashMap<String, Object>());
            } else if (onActionListener != null) {
                Logger.onChannel(Channel.DEBUG, "# FORM SENT.");
                // The raw text is passed on, not the parsed map.
                onActionListener.onActionComplete(body);
            }
        }

        @Override
        public void onError(ResponseObject responseObject, Class<?> json_type, String url) {
            dispatchLoading("dismiss");
            // A failed request shows the same empty error as an unreadable answer.
            dispatcherListener.dispatchMessageByComponentName("error_view", new HashMap<String, Object>());
        }

        @Override
        public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> json_type, String url, String tag) {

        }
    };
}
