/*
 * Turns a record selected in a data source into navigation through a category tree. A
 * "dataSourceSelectedData" message copies the record's fields named by context_selector, plus its
 * component and name, into a context map. A record with children then asks
 * component_container_builder to build the next level from next_node_components. A leaf record
 * instead gets an instance_id and one filter entry added and is sent to the detail_segue and
 * dismiss_segue components. A later "didBuildContainer" message carries the Intent that opens a
 * built level, and the two fields read in onCreate are the only state kept between messages.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BuildingConfiguration;
import com.zentetix.framework.core.BuildingContext;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIACategoryCursorComponent extends MIABaseComponent{

    /**
     * Read from args.target_container in onCreate and left null if that path or key is missing; it
     * is added to a leaf's context map as instance_id.
     */
    private String instance_id = null;
    /**
     * Names of the keys to copy from a selected record into the context map; null when
     * target_container has no context_selector array, and then no keys are copied.
     */
    private JSONArray contextSelector = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation, so the values read below
        // survive a configuration change.
        setRetainInstance(true);

        try {
            // get throws when instance_id is absent, and a missing args or target_container object
            // causes a NullPointerException; both are caught and instance_id stays null.
            this.instance_id = getComponent().optJSONObject("args").optJSONObject("target_container").get("instance_id").toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            // Read in its own try block so that a failed instance_id read does not prevent this
            // one.
            this.contextSelector = getComponent().optJSONObject("args").optJSONObject("target_container").optJSONArray("context_selector");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Reached after both reads whether or not they succeeded.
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

        String trigger_event = request.getTrigger_event();

        // Event names are matched ignoring case.
        if (trigger_event.equalsIgnoreCase("dataSourceSelectedData")) {

            // The payload must be a JSONObject; it is the selected record and is changed in place
            // below.
            JSONObject selectedDataMap = (JSONObject) request.getMessage();

            JSONObject dataMap = new JSONObject();

            if(contextSelector != null) {
                for (int i = 0; i < contextSelector.length(); i++) {
                    try {
                        String key = contextSelector.optString(i);
                        // opt gives null for a key the record lacks, and org.json treats put with
                        // a null value as removal, so such keys are left out of dataMap.
                        Object val = selectedDataMap.opt(key);
                        dataMap.put(key, val);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }


            //CHECK FOR VIEW ALL CATEGORY
            if(isViewAll(selectedDataMap)){
                // For a view-all record, the parent title is looked up in this order: the
                // activity's name extra, then its title_header extra, then the reply of the
                // list_header component to onRequestArgsDataText.
                String parentName = getActivity().getIntent().getExtras().getString("name");
                if(parentName == null) parentName = getActivity().getIntent().getExtras().getString("title_header");
                if(parentName == null){
                    MessageModel onRequestArgsDataText = new MessageModel(null, null, "onRequestArgsDataText");
                    parentName = (String) getDispatcher().dispatchMessageByComponentName("list_header", onRequestArgsDataText);
                }
                Logger.onChannel(Channel.DEBUG,"################### PARENT NAME : " + parentName);
                // A parent name of zero or one character is ignored, so "A" leaves the record as
                // it is. A longer name such as "Shoes" overwrites both name and title_header in
                // the selected record, and the next steps copy those values on.
                if(parentName != null && parentName.length() > 1) {
                    selectedDataMap.remove("name");
                    try {
                        selectedDataMap.put("name", parentName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    selectedDataMap.remove("title_header");
                    try {
                        selectedDataMap.put("title_header", parentName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // component and name are taken from the selected record even if context_selector
            // already copied them, so these values replace the earlier copy.
            if(selectedDataMap.has("component")) {
                if(dataMap.has("component")) dataMap.remove("component");
                try {
                    dataMap.put("component", selectedDataMap.get("component"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(selectedDataMap.has("name")) {

                if(dataMap.has("name")) dataMap.remove("name");
                try {
                    dataMap.put("name", selectedDataMap.get("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(dataMap.has("title_header")) dataMap.remove("title_header");
                try {
                    // When name is present, title_header is set to the same value; for example, a
                    // view-all record renamed to "Shoes" gets name and title_header both "Shoes".
                    dataMap.put("title_header", selectedDataMap.opt("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The children count picks the branch: childrens above 0 opens another level of this
            // tree, and any other record is a leaf handled in the else branch.
            if (hasChildrens(selectedDataMap)) {

                // styles and layout are sent empty; only the component list varies per level.
                JSONArray components = new JSONArray();
                JSONArray styles = new JSONArray();
                JSONObject layout = new JSONObject();

                // next_node_components must be present. Each entry named "#" adds this component's
                // own definition, so the next level contains this cursor again; other entries are
                // added as they are.
                JSONArray next_node_components = getComponent().optJSONObject("args").optJSONArray("next_node_components");
                for (int i = 0; i < next_node_components.length(); i++) {
                    if(next_node_components.optJSONObject(i).optString("name").equalsIgnoreCase("#"))
                        components.put(getComponent());
                    else
                        components.put(next_node_components.optJSONObject(i));
                }

                // All three messages go to component_container_builder in this order, so the
                // configuration and the context are set before beginContainerBuilding is sent.
                MessageModel setBuildingConfiguration = new MessageModel(new BuildingConfiguration(this.getMiaBaseComponentContainer().getConfiguration(), components, styles, layout), null, "setBuildingConfiguration");
                getDispatcher().dispatchMessageByComponentName("component_container_builder", setBuildingConfiguration);

                //SET BUILDING CONTEXT
                MessageModel setBuildingContext = new MessageModel(new BuildingContext(dataMap), null, "setBuildingContext");
                getDispatcher().dispatchMessageByComponentName("component_container_builder", setBuildingContext);

                // START CONTAINER BUILDING
                MessageModel beginContainerBuilding = new MessageModel(null, null, "beginContainerBuilding");
                getDispatcher().dispatchMessageByComponentName("component_container_builder", beginContainerBuilding);

            } else {
                try {
                    // A null instance_id is dropped by JSONObject.put, so the key is then absent.
                    dataMap.put("instance_id",this.instance_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Adds exactly one entry, either childrens_of or category_id, chosen by isViewAll.
                Map.Entry<String, Object> filterParam = buildFilterParam(selectedDataMap);
                try {
                    dataMap.put(filterParam.getKey(), filterParam.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MessageModel performSegueToContainer = new MessageModel(dataMap, null, "performSegueToContainer");
                // The same map is sent first to detail_segue and then to dismiss_segue.
                getDispatcher().dispatchMessageByComponentName("detail_segue", performSegueToContainer);

                MessageModel performDismissFromContainer = new MessageModel(dataMap, null, "performDismissFromContainer");
                getDispatcher().dispatchMessageByComponentName("dismiss_segue", performDismissFromContainer);
            }
        } else if(trigger_event.equalsIgnoreCase("didBuildContainer")){
            // Only an Intent payload starts an activity; other payloads are ignored.
            if(request.getMessage() != null && request.getMessage() instanceof Intent){
                Intent intent = (Intent) request.getMessage();
                getActivity().startActivity(intent);
            }
        }

        // Every event returns null, so results travel only through dispatched messages.
        return null;
    }

    /**
     * childrens must parse as an integer. "3" gives true. "0", a missing key (which gives an empty
     * string) or a non-integer such as "2.5" all end as 0 and give false.
     */
    private boolean hasChildrens(JSONObject data){

        String childrensString = data.optString("childrens");
        int childrensCount = 0;
        try{
            childrensCount = Integer.parseInt(childrensString);
        }catch (Exception e){
            e.printStackTrace();
        }
        return (childrensCount > 0);
    }

    /**
     * A record counts as view-all when uniqueid equals "3B9ACA01" ignoring case, is empty, or is a
     * single space. optString gives an empty string for a missing uniqueid, so a record without
     * one is view-all too.
     */
    private boolean isViewAll(JSONObject data){
        String uniqueId = data.optString("uniqueid");
        if(uniqueId == null) uniqueId = "";
        return (uniqueId.equalsIgnoreCase("3B9ACA01") || uniqueId.equalsIgnoreCase("") || uniqueId.equalsIgnoreCase(" "));
    }

    /**
     * The map always holds exactly one entry, so the loop picks it up and ret is never null.
     */
    private Map.Entry<String, Object> buildFilterParam(JSONObject data){
        Map.Entry<String,Object> ret = null;
        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        // View-all records filter by their parent_id under childrens_of, and others by their own
        // uniqueid under category_id. For example, {uniqueid:"42"} yields category_id=42.
        if(isViewAll(data)){
            hashMap.put("childrens_of", data.opt("parent_id"));
        } else {
            hashMap.put("category_id", data.opt("uniqueid"));
        }


        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            ret = entry;
        }

        return ret;
    }
}
