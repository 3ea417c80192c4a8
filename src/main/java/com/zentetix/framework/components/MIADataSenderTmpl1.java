/*
 * A component with no UI that links a confirm button component and a form component through the
 * dispatcher, then sends the form's JSON to a configured endpoint. onCreate reads both component
 * ids from "args" and signals readiness. onComponentsReady gives the button a click listener and
 * gives the form an update listener. The update listener stores two validation flags, and the
 * click listener reads them to choose between a privacy dialog, asking the form to show its own
 * dialog, or fetching the form data and starting a SendFormRequest. The task sends the data in the
 * background, and its download callbacks report the outcome through showDialogWithText on the main
 * looper.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;

/**
 * Componente che invia il contenuto di una form ad una endpoint e notifica (tramite dialog) sullo stato dell'operazione
 * effettuata
 */
public class MIADataSenderTmpl1 extends MIABaseComponent {

    private String confirm_button_id;
    private String form_component_id;
    /**
     * Holds the latest send task, so that a new click can cancel one that is still running before
     * it starts another.
     */
    private SendFormRequest sendFormRequest = null;

    /**
     * Both flags start false, so until the form reports its validation, a click only shows the
     * privacy dialog. Only the UpdateListener below changes them.
     */
    private boolean areRequiredFieldsValid = false;
    private boolean areAllFieldsValid = false;

    /**
     * Callback type handed to the form. The listener built in onComponentsReady acts only on a map
     * that holds both the areRequiredFieldsValid and areAllFieldsValid keys.
     */
    public interface UpdateListener {
        public void onUpdated(HashMap<String, Boolean> validation);
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps sendFormRequest and the validation flags when the activity
        // is recreated.
        this.setRetainInstance(true);

        // optString returns an empty string when a key is absent, so a missing id becomes ""
        // rather than null.
        this.form_component_id = this.getComponent().optJSONObject("args").optString("form_component_id");
        this.confirm_button_id = this.getComponent().optJSONObject("args").optString("confirm_button_id");

        // Readiness is signalled only after the ids are stored, because the dispatches in
        // onComponentsReady read them.
        this.componentIsReady();
    }

    @Override
    public void onComponentsReady() {

        // STEP 1 : set the confirm_button_id to wait for onClick event.
        MessageModel onClickInterfaceGiven = new MessageModel();
        onClickInterfaceGiven.setTrigger_event("onClickInterfaceGiven");
        onClickInterfaceGiven.setExtra_info(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three outcomes are possible. If the required fields are invalid, a local privacy
                // dialog is shown. If the required fields are valid but some other field is not,
                // the form is asked to show its own dialog. If everything is valid, the data is
                // sent. For example, required=true and all=false takes the middle branch.
                if(!MIADataSenderTmpl1.this.areRequiredFieldsValid) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(MIADataSenderTmpl1.this.getActivity());
                    dialog.setMessage(MIADataSenderTmpl1.this.getActivity().getString(R.string.accept_privacy));
                    dialog.setPositiveButton(MIADataSenderTmpl1.this.getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                } else if(!MIADataSenderTmpl1.this.areAllFieldsValid) {

                    MessageModel showDialog = new MessageModel();
                    showDialog.setTrigger_event("showDialog");
                    MIADataSenderTmpl1.this.getDispatcher().dispatchMessageByComponentId(MIADataSenderTmpl1.this.form_component_id, showDialog);

                } else {

                    MessageModel getFormData = new MessageModel();
                    getFormData.setTrigger_event("getFormData");
                    getFormData.setExtra_info("default"); // 'default' means that we want a JSON String
                    // The dispatcher returns the form's reply directly. A reply that is null or
                    // not a String is ignored with no feedback to the user.
                    Object formData = MIADataSenderTmpl1.this.getDispatcher().dispatchMessageByComponentId(MIADataSenderTmpl1.this.form_component_id, getFormData);

                    // Now formData should be a JSON STRING
                    if (formData != null) {
                        if (formData instanceof String) {
                            if(MIADataSenderTmpl1.this.sendFormRequest != null) {
                                // Only a running task is cancelled. A pending or finished task is
                                // simply replaced by the new one.
                                if(MIADataSenderTmpl1.this.sendFormRequest.getStatus() == AsyncTask.Status.RUNNING) {
                                    MIADataSenderTmpl1.this.sendFormRequest.cancel(true);
                                }
                            }
                            MIADataSenderTmpl1.this.sendFormRequest = new SendFormRequest(MIADataSenderTmpl1.this.getActivity(), formData.toString());
                            // THREAD_POOL_EXECUTOR lets this task run in parallel with other
                            // AsyncTasks instead of queuing on the default serial executor.
                            MIADataSenderTmpl1.this.sendFormRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                        }
                    }
                }
            }
        });
        this.getDispatcher().dispatchMessageByComponentId(this.confirm_button_id, onClickInterfaceGiven);

        // STEP 2 : set to listen for form update event
        MessageModel onUpdateListenerGiven = new MessageModel();
        onUpdateListenerGiven.setTrigger_event("onUpdateListenerGiven");
        onUpdateListenerGiven.setExtra_info(new UpdateListener() {

            @Override
            public void onUpdated(HashMap<String, Boolean> validation) {
                // A null map, or a map missing either key, is ignored and leaves the previous
                // flags in place.
                if (validation != null) {

                    if (validation.containsKey("areRequiredFieldsValid") && validation.containsKey("areAllFieldsValid")) {

                        // Both flags are replaced in the same update, so the click listener never
                        // mixes values from two different updates.
                        MIADataSenderTmpl1.this.areRequiredFieldsValid = validation.get("areRequiredFieldsValid");
                        MIADataSenderTmpl1.this.areAllFieldsValid = validation.get("areAllFieldsValid");

                        // here we can change the confirmation button enabled/disabled
                        MessageModel onCheckboxSelected = new MessageModel();
                        onCheckboxSelected.setTrigger_event("onCheckboxSelected");
                        // The button state follows only the required-fields flag, sent as the
                        // string "TRUE" or "FALSE". The button can therefore be enabled while
                        // optional fields are invalid, which is the case the middle click branch
                        // handles.
                        onCheckboxSelected.setExtra_info(MIADataSenderTmpl1.this.areRequiredFieldsValid ? "TRUE" : "FALSE");
                        MIADataSenderTmpl1.this.getDispatcher().dispatchMessageByComponentId(MIADataSenderTmpl1.this.confirm_button_id, onCheckboxSelected);

                    }
                }
            }
        });
        this.getDispatcher().dispatchMessageByComponentId(this.form_component_id, onUpdateListenerGiven);

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        // This component handles no incoming messages and always answers null.
        return null;
    }

    /**
     * Funzione adibita a mostrare dialog personalizzati
     * @param text da visualizzare all'interno del dialog
     * @param killControllerAfterwards true: se il componente si trova all'interno di un container
     *                                 viene ucciso
     */
    private void showDialogWithText(final String text, final boolean killControllerAfterwards) {

        // Posting to the main looper lets callbacks from the background task show dialogs, which
        // have to be built on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {

                AlertDialog.Builder dialog = new AlertDialog.Builder(MIADataSenderTmpl1.this.getActivity());
                dialog.setMessage(text);
                dialog.setPositiveButton(MIADataSenderTmpl1.this.getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The activity is finished only when the caller asked for it and the
                        // activity is a child container. Otherwise the dialog only closes.
                        if(killControllerAfterwards) {
                            if (NavigationHelper.isChildContainer(MIADataSenderTmpl1.this.getActivity())) {
                                MIADataSenderTmpl1.this.getActivity().finish();
                            }
                        }
                    }
                });
                dialog.show();

            }
        });
    }

    /**
     * Task asincrono per fare una richiesta al server
     */
    class SendFormRequest extends AsyncTask<Void, Void, Void> implements HttpBackgroundThread.OnDownloadListener {

        private Activity activity;
        private HttpBackgroundThread httpBackgroundThread = null;
        private String data;
        /**
         * The endpoint and method are resolved in onPreExecute, on the UI thread, before
         * doInBackground reads them.
         */
        private String endpoint = null;
        private String method = null;

        /**
         * Costruttore della classe task
         * @param activity istanza dell'activity corrente
         * @param data stringa da inviare al server
         */
        public SendFormRequest(Activity activity, String data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                this.endpoint = MIADataSenderTmpl1.this.getComponent().optJSONObject("args").optString("endpoint");
            } catch (Exception e) {
            }

            // If "endpoint" is empty, the "end_point" key is tried next. The length check already
            // covers the empty-string comparison.
            if(this.endpoint == null || this.endpoint.length() == 0 || this.endpoint.equalsIgnoreCase("")) {
                try {
                    this.endpoint = MIADataSenderTmpl1.this.getComponent().optJSONObject("args").optString("end_point");
                } catch (Exception e) {
                }
            }

            // optString returns "" instead of throwing when "method" is missing. The "POST"
            // default is therefore set only if reading the component or its args throws.
            try {
                this.method = MIADataSenderTmpl1.this.getComponent().optJSONObject("args").optString("method");
            } catch (Exception e) {
                this.method = "POST";
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // prova a fare post json
            httpBackgroundThread = new HttpBackgroundThread(this.activity, this.endpoint, this);
            httpBackgroundThread.setTag(method);
            httpBackgroundThread.setReq_mode("POST_RAW");
            httpBackgroundThread.setResp_type(11);
            httpBackgroundThread.setShowDialog(false);
            // getBytes() encodes the JSON string with the platform default charset.
            httpBackgroundThread.setRaw(this.data.getBytes());
            // run() is invoked directly, so the request executes on this task's worker thread.
            httpBackgroundThread.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> clas, String url, String tag) {
            // Image callbacks are not used by this sender and are only logged.
            Logger.onChannel(Channel.DEBUG, "# CALLBACK ! onImageDownloadComplete");
        }

        @Override
        public void onJSONDownloadListener(ResponseObject responseObject, Class<?> clas, String url, String tag) {
            Logger.onChannel(Channel.DEBUG, "# CALLBACK ! onJSONDownloadListener");
            // If there is no response stream, no dialog is shown at all.
            if (responseObject.getInputStream() != null) {

                HashMap<String, Object> response = null;
                try {
                    // A parse failure leaves response null, which leads to the registration_failed
                    // dialog below.
                    response = (HashMap<String, Object>) JSONParser.getInstance().parse(Utils.inputStreamToString(responseObject.getInputStream()), HashMap.class);
                    Logger.onChannel(Channel.DEBUG, "# CALLBACK IS : " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null) {

                    // An error reply has to carry an "error" object with a "message" field. For
                    // example, {"error":{"message":"X"}} shows X and keeps the screen open. Nested
                    // JSON objects parsed by Gson arrive as LinkedTreeMap, which is why that cast
                    // is used.
                    if (response.containsKey("error")) {
                        Logger.onChannel(Channel.DEBUG, "# ERROR.");
                        LinkedTreeMap<String, Object> error = (LinkedTreeMap<String, Object>) response.get("error");
                        MIADataSenderTmpl1.this.showDialogWithText(error.get("message").toString(), false);
                    } else {
                        Logger.onChannel(Channel.DEBUG, "# SUCCESS.");
                        // On success, the screen is closed after the dialog only when the activity
                        // is a child container.
                        MIADataSenderTmpl1.this.showDialogWithText(MIADataSenderTmpl1.this.getContext().getResources().getString(R.string.data_sent_with_success),
                                NavigationHelper.isChildContainer(MIADataSenderTmpl1.this.getActivity()));
                    }
                } else {
                    Logger.onChannel(Channel.DEBUG, "# ERROR.");
                    MIADataSenderTmpl1.this.showDialogWithText(MIADataSenderTmpl1.this.getContext().getResources().getString(R.string.registration_failed), false);
                }
            }
        }

        @Override
        public void onError(ResponseObject responseObject, Class<?> clas, String url) {
            Logger.onChannel(Channel.DEBUG, "# CALLBACK ! onError");
            Logger.onChannel(Channel.DEBUG, "# ERROR.");
            // A transport error shows the same registration_failed text as an unparseable reply,
            // and the screen stays open.
            MIADataSenderTmpl1.this.showDialogWithText(MIADataSenderTmpl1.this.getContext().getResources().getString(R.string.registration_failed), false);
        }
    }
}
