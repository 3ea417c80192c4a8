/*
 * Reapplies a filter value when its container resumes. On "container.on_resume" it asks
 * mia.data_source.filter for its filter name. It looks that name up, or else the configured
 * see_all_param, in a JSONObject kept in ObjectStore under dismissSegueData. The key and value it
 * finds are sent back to the same component as an adapter.did_perform name-value pair. onCreate
 * clears that stored entry, so only data stored after this component was created is applied.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.objectstore.ObjectStore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MIACategoryFilter extends MIABaseComponent {

    /**
     * Created in onCreate and used by every resume message after that.
     */
    private ObjectStore objectStore;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        this.objectStore = new ObjectStore(getContext());
        objectStore.remove("dismissSegueData");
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

        if(request.getTrigger_event().equalsIgnoreCase("container.on_resume")){
            MessageModel get_filter_name = new MessageModel(null, null, "adapter.get_filter_name");
            String output_filter_name = (String) getDispatcher().dispatchMessageByComponentName("mia.data_source.filter", get_filter_name);
            // A null or empty filter name, or no stored data, ends the handling with nothing sent.
            if(output_filter_name != null && output_filter_name.length() > 0){
                if(objectStore.contains("dismissSegueData")){
                    JSONObject data = objectStore.get("dismissSegueData", JSONObject.class);
                    String key = null;
                    String value = null;
                    // The filter name takes priority, and see_all_param is tried only when the
                    // data has no value for it. For example, filter name category_id with stored
                    // {"category_id":12} sends ("category_id","12").
                    if(data.has(output_filter_name) && data.opt(output_filter_name) != null){
                        key = output_filter_name;
                        value = data.optString(output_filter_name);

                    } else if(data.has(getComponent().optJSONObject("args").optString("see_all_param")) && data.opt(getComponent().optJSONObject("args").optString("see_all_param")) != null){
                        key = getComponent().optJSONObject("args").optString("see_all_param");
                        value = data.optString(getComponent().optJSONObject("args").optString("see_all_param"));
                        // A see_all value of "0" is sent as an empty string.
                        if(value.equalsIgnoreCase("0")) value = "";
                    }
                    if(key != null && value != null){

                        BasicNameValuePair nameValuePair = new BasicNameValuePair(key, value);

                        MessageModel did_perform = new MessageModel(nameValuePair, null, "adapter.did_perform");
                        getDispatcher().dispatchMessageByComponentName("mia.data_source.filter", did_perform);
                    }
                }
            }

        }

        return null;
    }
}
