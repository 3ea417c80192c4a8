/*
 * Wraps each "setValue" value in a one-key JSON object under the configured key and broadcasts it.
 * The object goes as "setValue" to components named "mia.data_source.filter", and then as
 * "addEmitArray" and "dataChanged" to the target component. With autoclean set to 1, the key is
 * cleared after the first "setValue", so later values are not sent for the life of this instance.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MIAMux extends MIABaseComponent {
	
	private int autoclean = 0;
	
	private String key = null;
	private JSONObject map = null;

	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		
		try {
			key = getComponent().optJSONObject("args").optString("key");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// "1" or "1.0" both give 1; a missing or empty value is caught and leaves 0.
			autoclean = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("autoclean"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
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
			
			// A "setValue" with a null message is ignored entirely, including the autoclean step.
			if (trigger_event.equalsIgnoreCase("setValue" ) && request.getMessage()!=null ) {
				
				
				
				// A new object each time, so only the latest value is sent.
				map = new JSONObject();
				
				// The key is null after autoclean has run, or when "args" was missing; then
				// nothing is dispatched.
				if(key!=null){
					
					try {
						map.put(key, request.getMessage());
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					
					
					// The filter receives the value before the target, which gets "addEmitArray"
					// and then "dataChanged".
					MessageModel setValue = new MessageModel(map, null, "setValue");
					getDispatcher().dispatchMessageByComponentName("mia.data_source.filter", setValue);
					
					MessageModel addEmitArray = new MessageModel(null, null, "addEmitArray");
					addEmitArray.setMessage(map);
					getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), addEmitArray);
					
					MessageModel dataChanged = new MessageModel(null, null, "dataChanged");
					dataChanged.setMessage(map);
					getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataChanged);
					
				}
	
				if(autoclean == 1){
					key = null;
				}
				
			}
			
		
		
		return null;

	}
	
	

}
