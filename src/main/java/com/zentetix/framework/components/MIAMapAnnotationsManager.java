/*
 * Relays data from a data source component to a map view component. onCreate reads both component
 * ids and options from "args", registers with the dispatcher together with the data source id, and
 * marks itself ready. onComponentsReady then asks the data source for data, and each "dataChanged"
 * reply is forwarded to the map view component.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;

public class MIAMapAnnotationsManager extends MIABaseComponent{
	
	private int clear_previous_annotations = 0;
	private String data_source_component_id = "";
	private String map_view_component_id = "";
	private String data_uniqueness_field = "";
	
	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		
		try {
			// The value is parsed as a float and truncated, so "1.0" gives 1; a missing or empty
			// value is caught and leaves 0.
			clear_previous_annotations = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("clear_previous_annotations"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			data_source_component_id = getComponent().optJSONObject("args").optString("data_source_component_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			map_view_component_id = getComponent().optJSONObject("args").optString("map_view_component_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			data_uniqueness_field = getComponent().optJSONObject("args").optString("data_uniqueness_field");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs after the ids are read, so the data source id passed here is the configured one, or
		// "" if reading failed.
		getDispatcher().registerComponent(getComponent().optString("uid"), getComponent().optString("name"), data_source_component_id, this);
		
		componentIsReady();
	}

	@Override
	public void onComponentsReady() {
		
		MessageModel dataRequested = new MessageModel();
		dataRequested.setTrigger_event("dataRequested");
		dataRequested.setExtra_info("FALSE");
		// Extra info "FALSE" is sent along with the request, the same value the detail product
		// component uses.
		getDispatcher().dispatchMessageByComponentId(data_source_component_id , dataRequested);
		
	}

	
	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {

		MessageModel request = new MessageModel();

		if (message instanceof MessageModel) {

			request = (MessageModel) message;
		}
			String trigger_event = request.getTrigger_event();
			if (trigger_event.equalsIgnoreCase("dataChanged")) {
				
				// The received MessageModel is forwarded as it is, so the map view gets the same
				// trigger, data and extra info.
				getDispatcher().dispatchMessageByComponentId(map_view_component_id, request);
				
			}

		return null;
	}
}
