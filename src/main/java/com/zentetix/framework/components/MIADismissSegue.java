/*
 * Closes the current activity on a performDismissFromContainer message after storing the message's
 * data in an ObjectStore under dismissSegueData. A JSONObject payload is stored as the object
 * itself. A JSONArray is wrapped under the key set and stored as that object's JSON string, so the
 * two cases leave different value types under the same key.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.objectstore.ObjectStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIADismissSegue extends MIABaseComponent {


    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        componentIsReady();

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {

        // Any other message type falls back to an empty model.
        MessageModel request = new MessageModel();
        if (message != null && message instanceof MessageModel) {
            request = (MessageModel) message;
        }


        if (request.getTrigger_event().equalsIgnoreCase("performDismissFromContainer")) {
            if (request.getMessage() != null && (request.getMessage() instanceof JSONObject)) {
                JSONObject dataMap = (JSONObject) request.getMessage();
                new ObjectStore(getContext()).store("dismissSegueData", dataMap);

                getActivity().finish();
            }
            else if (request.getMessage() != null && (request.getMessage() instanceof JSONArray)) {
                JSONArray array = (JSONArray) request.getMessage();
                JSONObject dataMap = new JSONObject();
                try {
                    dataMap.put("set", array);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                new ObjectStore(getContext()).store("dismissSegueData", dataMap.toString());

                getActivity().finish();
            }
        }

        // Other triggers and payload types are ignored, and no reply is ever returned.
        return null;
    }

    @Override
    public void onComponentsReady() {
    }
}
