/*
 * Bridges one configured key between a stored dismissSegueData object, the mia.context component
 * and a target component. onCreate clears any stored dismissSegueData and reads the key.
 * onComponentsReady then sends dataRequested with "FALSE" to the target. Incoming getValue asks
 * mia.context for the key's value, container.on_resume forwards the stored value for the key, and
 * dataChanged pushes the key's value to every component targeting this uid.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;

import org.json.JSONObject;

public class MIADemux extends MIABaseComponent {

    /**
     * Starts as "" and stays "" when args has no "key", because optString returns an empty string
     * for an absent key.
     */
    private String key = "";
    private ObjectStore objectStore;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        this.objectStore = new ObjectStore(this.getContext());
        // The entry is cleared at creation, so container.on_resume forwards only data that was
        // stored after this component was created.
        this.objectStore.remove("dismissSegueData");
        try {
            key = this.getComponent().optJSONObject("args").optString("key");
        } catch (Exception e){
            e.printStackTrace();
        }
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        MessageModel dataRequested = new MessageModel();
        dataRequested.setTrigger_event("dataRequested");
        dataRequested.setExtra_info("FALSE");
        // The target receives its initial request as soon as the other components are ready.
        this.getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), dataRequested);
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        Object result = null;
        MessageModel request = new MessageModel();
        if(message instanceof MessageModel) {
            request = (MessageModel) message;
        }
        String trigger_event = request.getTrigger_event();
        if(trigger_event.equalsIgnoreCase("getValue")){
            MessageModel messageModel = new MessageModel();
            messageModel.setTrigger_event("getValueOfKey");
            messageModel.setExtra_info(key);
            // The reply from mia.context is returned unchanged to the caller of getValue.
            result = this.getDispatcher().dispatchMessageByComponentName("mia.context", messageModel);
            Logger.onChannel(Channel.DEBUG, "# getValue : returning "+result+" from mia.demux");
        }
        else if (trigger_event.compareToIgnoreCase("container.on_resume") == 0) {
            if (objectStore.contains("dismissSegueData") && key != null) {
                MessageModel setData = new MessageModel(null, null, "onResumed");
                // opt returns null when the stored object lacks the key, and the target then
                // receives onResumed with a null message.
                setData.setMessage(objectStore.get("dismissSegueData", JSONObject.class).opt(key));
                this.getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), setData);
            }
        }
        else if (trigger_event.equalsIgnoreCase("dataChanged")) {
            JSONObject data = (JSONObject) request.getMessage();
            if (data != null) {
                // If the key is missing, setValue carries null. For example, {"a":1} with the key
                // "a" sends 1.
                MessageModel setValue = new MessageModel(data.has(key) ? data.opt(key) : null, null, "setValue");
                // This is sent to every component that targets this uid, not to a single component
                // id.
                this.getDispatcher().dispatchMessageToAllTargeting(this.getComponent().optString("uid"), setValue);
            }
        }
        return result;
    }
}
