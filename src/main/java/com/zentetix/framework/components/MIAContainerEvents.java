/*
 * Republishes list data on demand. A "dataRequested" message fetches the items from the component
 * named mia.list and broadcasts them, with a next flag, as "dataChanged" to every component
 * targeting this one. Once the components are ready, onResume sends dataRequested to this
 * component itself with next false.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.models.MessageModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MIAContainerEvents
 */
public class MIAContainerEvents extends MIABaseComponent 
{
	/**
	 * Guards onResume, so no refresh is sent before onComponentsReady has run.
	 */
	boolean componentsReady = false;


    @Override
    public boolean hasUI() { return false; }


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset on each onCreate; readiness has to be reported again.
		this.componentsReady = false;
		this.componentIsReady();
	}

	/**
	 * Once the components are ready, dispatches dataRequested again on every resume.
	 */
	@Override
    public void onResume() {
        super.onResume();

        if (this.componentsReady) {
	        MessageModel dataRequested = new MessageModel();
	        dataRequested.setTrigger_event("dataRequested");
	        // The text "FALSE" turns into next = false in the handler below.
	        dataRequested.setExtra_info("FALSE");
	        this.getDispatcher().dispatchMessageByComponentId(this.getComponent().optString("uid"), dataRequested);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


	@Override
	public void onComponentsReady() {
		this.componentsReady = true;
	}


	@Override
	public Object onMessageRecived(String uid, String name, Object message) {
		MessageModel request = new MessageModel();
        if(message instanceof MessageModel)
	        request = (MessageModel) message;

		JSONObject dataModel = null;

		if (request.getTrigger_event().equalsIgnoreCase("dataRequested"))
		{
			MessageModel getData = new MessageModel();
			getData.setTrigger_event("getData");
			// The reply of mia.list to getData is cast to JSONArray and becomes the data field.
			JSONArray jsonArray = (JSONArray) this.getDispatcher().dispatchMessageByComponentName("mia.list", getData);

			dataModel = new JSONObject();
			try {
				dataModel.put("data", jsonArray);
				// Boolean.valueOf is true only for "true", ignoring case; "FALSE" or any other
				// text gives false.
				dataModel.put("next", Boolean.valueOf(request.getExtra_info().toString()));
			} catch (JSONException je) {
				je.printStackTrace();
			}

			MessageModel dataChanged = new MessageModel(dataModel, Boolean.valueOf(request.getExtra_info().toString()), "dataChanged");
			this.getDispatcher().dispatchMessageToAllTargeting(this.getComponent().optString("uid"), dataChanged);
		}

		// Returns the built model for dataRequested and null for any other event.
		return dataModel;
	}

}
