/*
 * Turns the shared context into a list model of the form {"data":[...]} and serves it to other
 * components through messages. A "dataRequested" or "filterDataWithArgs" message asks the
 * component named "mia.context" for its context and rebuilds the model from it, then broadcasts
 * "dataChanged" to the components targeting this one. "setData" stores a given array and reports
 * its length to the component named "mia.if" before asking it to evaluate, and "getData" returns
 * the stored array. All of these paths read or replace the single model field.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Un componente que se encarga de transformar
 * la informacion del main context a un formato
 * MIAList esto es : JSONObject{
 * data:[{...},{...},{...}],
 * }
 * <p>
 * <h1>Input Events</h1>
 * <ul>
 * <li>dataRequested</li>
 * <li>dispatch_segue</li>
 * <li>filterDataWithArgs</li>
 * <li>setData</li>
 * <li>getData</li>
 * </ul>
 * <p>
 * <h1>Output Events</h1>
 * <ul>
 * <li>dataChanged(true ó false, MIAList)</li>
 * </ul>
 */
public class MIAList extends MIABaseComponent {

    /**
     * Holds {"data": JSONArray}; null until the first setData or fetch, and replaced by
     * getDataAsMiaList on each fetch.
     */
    private JSONObject model;

    /**
     * @return false
     */
    @Override
    public boolean hasUI() {
        return false;
    }


    /**
     * Retain Instance, mantiene el estado que tenia el fragmento.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps this instance, and so the stored model, across
        // configuration changes.
        setRetainInstance(true);
        componentIsReady();
    }


    @Override
    public void onComponentsReady() {

    }

    /**
     * @param componentId   el Id del componente que lo esta enviando.
     * @param componentName el type del componente que lo esta enviando.
     * @param message       El mensaje que se nos esta enviando.
     * @return true, los datos de la lista o null segun el evento
     */
    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {

        // A message that is not a MessageModel is handled as an empty MessageModel.
        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();


        if (trigger_event.equalsIgnoreCase("dataRequested")) {
            // The "next" flag is true only for a String equal to "true" in any case: "TRUE" or
            // "True" give true, while a Boolean true gives false because it is not a String.
            Object next_object = request.getExtra_info();

            boolean next = false;
            if (next_object != null &&
                    next_object instanceof String) {
                next = next_object.toString().equalsIgnoreCase("TRUE");
            }

            getDataAsMiaList(next);

            return true;
        } else if (trigger_event.equalsIgnoreCase("dispatch_segue")) {
            // The same request object is renamed and forwarded, so its payload reaches the targets
            // unchanged; this branch then falls through and returns null.
            request.setTrigger_event("segue_perform_with_data");
            getDispatcher()
                    .dispatchMessageToAllTargeting(
                            getComponent().optString("uid")
                            , request
                    );

        } else if (trigger_event.equalsIgnoreCase("filterDataWithArgs")) {

            // Handled exactly like dataRequested: the list is rebuilt from the context and no
            // filter arguments are read here.
            Object next_object = request.getExtra_info();

            boolean next = false;
            if (next_object != null &&
                    next_object instanceof String) {
                next = next_object.toString().equalsIgnoreCase("TRUE");
            }

            getDataAsMiaList(next);

            return true;
        } else if (trigger_event.equalsIgnoreCase("setData") == true) {
            if (request.getMessage() != null &&
                    request.getMessage() instanceof JSONArray) {

                if (model == null) {
                    model = new JSONObject();
                }

                try {
                    // Replaces any previous data array and keeps the other keys of an existing
                    // model.
                    model.put("data", request.getMessage());
                } catch (JSONException je) {
                    je.printStackTrace();
                }


                MessageModel whichOne = new MessageModel();
                whichOne.setTrigger_event("whichOne");
                // Asks "mia.if" which side of its comparison this list feeds; the reply is used
                // only if it is a String.
                Object whichOneRet = getDispatcher()
                        .dispatchMessageByComponentName("mia.if", whichOne);

                if (whichOneRet != null &&
                        whichOneRet instanceof String) {


                    String whichOneStr = whichOneRet.toString();
                    if (whichOneStr.equalsIgnoreCase("lhs") == true) {
                        MessageModel setLhs = new MessageModel();
                        setLhs.setTrigger_event("setLhs");
                        // The array was stored just above, so optJSONArray cannot return null here
                        // and the length is the item count.
                        setLhs.setMessage(model.optJSONArray("data").length());
                        getDispatcher()
                                .dispatchMessageByComponentName("mia.if", setLhs);
                    } else if (whichOneStr.equalsIgnoreCase("rhs") == true) {
                        MessageModel setRhs = new MessageModel();
                        setRhs.setTrigger_event("setRhs");
                        setRhs.setMessage(model.optJSONArray("data").length());
                        getDispatcher()
                                .dispatchMessageByComponentName("mia.if", setRhs);
                    }


                    // Evaluation is requested whenever "whichOne" returned a String, even if it
                    // was neither "lhs" nor "rhs".
                    MessageModel evaluate = new MessageModel();
                    evaluate.setTrigger_event("evaluate");
                    getDispatcher()
                            .dispatchMessageByComponentName("mia.if", evaluate);

                }
            }
        } else if (trigger_event.equalsIgnoreCase("getData") == true) {
            // Callers always get an array: an empty one when no model or no data array exists.
            return (model != null && model.optJSONArray("data") != null) ? model.optJSONArray("data") : new JSONArray();
        }
        return null;
    }


    private void getDataAsMiaList(boolean next) {
        Logger.onChannel(Channel.DEBUG, "# MIADataSource.getDataAsMiaList() START");

        // Clearing first means a failed fetch leaves an empty model instead of the previous data.
        model = null;
        MessageModel getContext = new MessageModel();
        getContext.setTrigger_event("getContext");
        Object contextReply = getDispatcher()
                .dispatchMessageByComponentName("mia.context", getContext);
        if (contextReply != null && contextReply instanceof HashMap) {
            try {

                JSONArray values = null;

                HashMap<String, Object> contextMap = (HashMap<String, Object>) contextReply;

                // Expects context_args to serialize to JSON with data.items. A missing "data"
                // object throws here and is caught, leaving model null; a missing "items" array
                // throws at values.length() after model has been given an empty data array.
                values = new JSONObject(contextMap.get("context_args").toString())
                        .optJSONObject("data")
                        .optJSONArray("items");

                model = new JSONObject();
                model.put("data", new JSONArray());

                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = values.optJSONObject(i);
                    // Keeps only items carrying a non-empty "nameValuePairs" object, and stores
                    // that inner object. For example, items [{"nameValuePairs":{"a":1}},
                    // {"nameValuePairs":{}}, {"x":1}] give data [{"a":1}].
                    if (value != null && value.has("nameValuePairs")) {
                        JSONObject nameValuePairs = value.optJSONObject("nameValuePairs");
                        if (nameValuePairs.length() > 0) {
                            model.optJSONArray("data").put(nameValuePairs);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (model == null) {
            model = new JSONObject();
        }
        // "dataChanged" is broadcast on every path, success or failure, together with the caller's
        // next flag.
        MessageModel dataChanged =
                new MessageModel(model, next, "dataChanged");
        getDispatcher()
                .dispatchMessageToAllTargeting(getComponent().optString("uid"), dataChanged);
    }
}
