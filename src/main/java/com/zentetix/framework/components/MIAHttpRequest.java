package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Component without a UI that links a form component and a confirm button by their ids, and posts
 * the form data over HTTP when the button is clicked and both validity flags are true.
 */
public class MIAHttpRequest extends MIABaseComponent {

  private SendFormRequest sendFormRequest = null;

  private String form_component_id = "";
  private String confirm_button_id = "";

  private String serialization = "none";

  private boolean areRequiredFieldsValid = false;
  private boolean areAllFieldsValid = false;


  @Override
  public boolean hasUI() {
    return false;
  }

  /**
   * Override of the default onCreate method, to set the Fragment to be retained and read the component args.
   *
   * @param savedInstanceState: Instance State.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained across configuration changes, so the validity flags and any running SendFormRequest
    // stay with this instance.
    setRetainInstance(true);

    this.form_component_id = getComponent().optJSONObject("args").optString("form_component_id");
    this.confirm_button_id = getComponent().optJSONObject("args").optString("confirm_button_id");

    // serialization stays "none" unless args holds the key.
    if (getComponent().has("args") &&
        getComponent().optJSONObject("args") != null &&
        getComponent().optJSONObject("args").has("serialization") &&
        getComponent().optJSONObject("args").optString("serialization") != null) {
      this.serialization = getComponent().optJSONObject("args").optString("serialization");

    }

    componentIsReady();
  }

  /**
   * Message check and init to know when MIA components are ready for interaction.
   */
  @Override
  public void onComponentsReady() {

    //We add the OnClickListener to the confirm button
    MessageModel onClickInterfaceGiven = new MessageModel();
    onClickInterfaceGiven.setTrigger_event("onClickInterfaceGiven");
    // The click listener is sent to the confirm button as extra info, so the button runs this
    // component's validation logic when clicked.
    onClickInterfaceGiven.setExtra_info(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        //We check that all the required fields are valid
        if (!areRequiredFieldsValid) {

          //If all the required fields are not valid, we have to show a dialog

          AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
          dialog.setMessage(getActivity().getString(R.string.accept_privacy));
          dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.dismiss();
            }
          });

          dialog.show();
        } else if (!areAllFieldsValid) {

          //If all the required fields are valid, but we still have some invalid inputs,
          // we have to inform the user with a dialog

          MessageModel showDialog = new MessageModel();
          showDialog.setTrigger_event("showDialog");
          getDispatcher().dispatchMessageByComponentId(form_component_id, showDialog);
        } else {
          //If both required fields and all fields are valid, we can proceed with the request

          MessageModel getFormData = new MessageModel();
          getFormData.setTrigger_event("getFormData");
          // The form answers through the dispatcher's return value. Anything that is not a
          // JSONObject is ignored and nothing is sent.
          Object formData = getDispatcher().dispatchMessageByComponentId(form_component_id, getFormData);

          if (formData != null && formData instanceof JSONObject) {
            // A still-running earlier request is cancelled before the field is replaced, so only
            // the latest task is referenced here.
            if (sendFormRequest != null && sendFormRequest.getStatus() == AsyncTask.Status.RUNNING) sendFormRequest.cancel(true);

            sendFormRequest = new SendFormRequest(getActivity(), (JSONObject) formData);
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            sendFormRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          }

        }
      }
    });

    getDispatcher().dispatchMessageByComponentId(confirm_button_id, onClickInterfaceGiven);


    //We can get from the form, a callback that gets called
    //each time something is updated in form, so that we know
    //if the user has filled in all the required fields, but
    //also if all fields are valid

    //So we establish an interface listener, so that we receive
    //an update everytime something get updated en the form

    MessageModel onUpdateListenerGiven = new MessageModel();
    onUpdateListenerGiven.setTrigger_event("onUpdateListenerGiven");
    onUpdateListenerGiven.setExtra_info(new MIADataSenderTmpl1.UpdateListener() {

      /**
       * This callback gets called of the form when something is updated and a validation has occured
       *
       * @param validation the flags areRequiredFieldsValid and areAllFieldsValid
       */
      @Override
      public void onUpdated(HashMap<String, Boolean> validation) {

        // An update is ignored unless both keys are present, so a partial map leaves the previous
        // flags unchanged.
        if (validation != null && validation.containsKey("areRequiredFieldsValid") && validation.containsKey("areAllFieldsValid")) {

          //We update the cases
          areRequiredFieldsValid = validation.get("areRequiredFieldsValid");
          areAllFieldsValid = validation.get("areAllFieldsValid");

          //We notify the confirm button
          MessageModel onCheckboxSelected = new MessageModel();
          onCheckboxSelected.setTrigger_event("onCheckboxSelected");
          // The button's state follows only the required-fields flag, sent as "TRUE" or "FALSE".
          // The all-fields flag is checked at click time instead.
          onCheckboxSelected.setExtra_info(areRequiredFieldsValid ? "TRUE" : "FALSE");

          getDispatcher().dispatchMessageByComponentId(confirm_button_id, onCheckboxSelected);
        }

      }
    });

    getDispatcher().dispatchMessageByComponentId(form_component_id, onUpdateListenerGiven);


    //The button starts disabled ("FALSE") until the form
    //reports that the required fields are valid
    MessageModel onCheckboxSelected = new MessageModel();
    onCheckboxSelected.setTrigger_event("onCheckboxSelected");
    onCheckboxSelected.setExtra_info("FALSE");
    getDispatcher().dispatchMessageByComponentId(this.confirm_button_id, onCheckboxSelected);

  }

  /**
   * Big method towards information received from another MIA components.
   *
   * @param componentId   : Source MIA component ID.
   * @param componentName : Source MIA component name.
   * @param message       : Message from the source component.
   * @return Object to be returned towards the source MIA component.
   */
  @Override
  public Object onMessageRecived(String componentId, String componentName, Object message) {

    MessageModel msg = new MessageModel();
    if (message instanceof MessageModel) {
      msg = (MessageModel) message;
    }

    if (msg.getTrigger_event().equalsIgnoreCase("dummy")) {

    }

    return null;
  }


  /**
   * Builds the POST parameters on the calling thread, reads the endpoint and method in
   * onPreExecute, and runs the HTTP call in doInBackground.
   */
  class SendFormRequest extends AsyncTask<Void, Void, Void> implements HttpBackgroundThread.OnDownloadListener {

    private List<NameValuePair> nameValuePairs;

    private HttpBackgroundThread httpBackgroundThread = null;

    private String endpoint = null;
    private String method = null;

    private Activity activity;

    public SendFormRequest(Activity activity, JSONObject formData) {
      super();
      this.activity = activity;
      this.nameValuePairs = new ArrayList<>();
      JSONObject params = formData;

      // A single-key object whose value is an object is treated as a wrapper and unwrapped. For
      // example, {"form":{"a":1,"b":2}} gives the pairs a=1 and b=2, and {"a":1} gives a=1.
      if (params != null && params.length() == 1 && params.optJSONObject(params.keys().next()) != null) {
        //We get the only "child" of that JSONObject
        params = params.optJSONObject(params.keys().next());
      }

      Iterator<String> iter = params.keys();
      while (iter.hasNext()) {
        String key = iter.next();

        Object value = params.opt(key);

        // Nested objects and arrays are sent as their JSON text. An explicit JSON null is
        // JSONObject.NULL rather than Java null, so it is sent as the text "null".
        nameValuePairs.add(new BasicNameValuePair(key, value != null ? value.toString() : ""));

        Logger.onChannel(Channel.DEBUG, "# added param (raw) " + key + " - " + value);
        Logger.onChannel(Channel.DEBUG, "# added param (transformed) " + nameValuePairs.get(nameValuePairs.size() - 1).getName() + " - " + nameValuePairs.get(nameValuePairs.size() - 1).getValue());


      }

    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      //Read the endpoint and method from this component's args
      try {
        endpoint = getComponent().optJSONObject("args").optString("endpoint");
      } catch (Exception ex) {
      }

      // optString returns "" for a missing key, so the length check also covers an absent
      // "endpoint" and falls back to "end_point".
      if (endpoint == null || endpoint.length() == 0 || endpoint.equalsIgnoreCase("")) {
        try {
          endpoint = getComponent().optJSONObject("args").optString("end_point");
        } catch (Exception ex) {
        }

      }

      try {
        // POST is used only when reading args throws. If args is present but has no "method",
        // method becomes "".
        method = getComponent().optJSONObject("args").optString("method");
      } catch (Exception ex) {
        //We set POST as default method
        method = "POST";
      }
    }

    @Override
    protected Void doInBackground(Void... params) {

      //CREATE HTTP BACKGROUND THREAD
      httpBackgroundThread = new HttpBackgroundThread(this.activity, endpoint, this);
      httpBackgroundThread.setTag(method);
      httpBackgroundThread.setReq_mode("POST_HTTPS");
      httpBackgroundThread.setResp_type(11);
      httpBackgroundThread.setShowDialog(false);
      httpBackgroundThread.setPostParams(nameValuePairs);
      httpBackgroundThread.run();

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
    }

    @Override
    public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> holderClass, String holderClassMethod, String requester_id) {
      //SHOULD NEVER ENTER HERE
      Logger.onChannel(Channel.DEBUG, "# CALLBACK ! onImageDownloadComplete");
    }

    @Override
    public void onJSONDownloadListener(ResponseObject responseObject, Class<?> holderClass, String holderClassMethod, String requester_id) {
      Logger.onChannel(Channel.DEBUG, "# SUCCESS.");

      // This callback may arrive off the main thread, so showDialogWithText posts the dialog to
      // the main looper. The flag decides whether OK also closes the activity.
      showDialogWithText(getContext().getResources().getString(R.string.data_sent_with_success), NavigationHelper.isChildContainer(getActivity()));
    }

    @Override
    public void onError(ResponseObject responseObject, Class<?> holderClass, String requester_id) {
      Logger.onChannel(Channel.DEBUG, "# ERROR.");

      showDialogWithText(getContext().getResources().getString(R.string.registration_failed), false);
    }
  }

  /**
   * Shows text in a single-button dialog. When killControllerAfterwards is true, OK also finishes
   * the activity.
   */
  private void showDialogWithText(final String text, final boolean killControllerAfterwards) {

    // Dialogs must be built on the UI thread, and callers include HTTP callbacks on worker
    // threads.
    Handler mainHandler = new Handler(Looper.getMainLooper());

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(text);
        dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();

            if (killControllerAfterwards) {
              // Checked again at click time, because the flag was computed when the response
              // arrived.
              if (NavigationHelper.isChildContainer(getActivity())) getActivity().finish();
            }
          }
        });

        dialog.show();
      }
    });
  }

}
