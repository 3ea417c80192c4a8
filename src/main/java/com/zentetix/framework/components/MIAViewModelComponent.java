/*
 * Hands view creation and binding to MIAViewModelFactory, with no UI of its own. onCreate reads
 * "view_model_id" and "options" from args and signals readiness. A message whose payload is a
 * View, and whose extra info is a JSONObject holding "styles" and "bindings" arrays, is passed to
 * the factory together with flags saying whether the trigger is "onCreateViewModel" or
 * "onBindViewModel". The reply is the factory's result, or null for any other message.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.View;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.components.viewmodels.MIAViewModelFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Component used to handle view models 
 */

public class MIAViewModelComponent extends MIABaseComponent {

	private JSONObject options;
	private String view_model_id;
	
	/**
	 * Created on the first View message and reused afterwards.
	 */
	private MIAViewModelFactory miaViewModelFactory;	
	
	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public void onComponentsReady() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//keep persisted during instance change [ configuration change]
		setRetainInstance(true);
		
		try {
			view_model_id = getComponent().optJSONObject("args").optString("view_model_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			options = getComponent().optJSONObject("args").optJSONObject("options");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		componentIsReady();
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,Object message) {
		Object return_value = null;
		
		MessageModel request = new MessageModel();
		if (message instanceof MessageModel)
			request = (MessageModel)message;

		if ( request.getMessage() instanceof View ) {				
			//the message carries the view to create or bind
			JSONObject data;
			JSONArray styles;
			JSONArray bindings;
			// If the extra info is not a JSONObject, or lacks either array, the lookup throws and
			// null is returned.
			try {
				data = (JSONObject)request.getExtra_info();
				styles = (JSONArray)data.get("styles");
				bindings = (JSONArray)data.get("bindings");
			} catch (Exception e) {
				return return_value;
			}
			
			if ( miaViewModelFactory == null)
				miaViewModelFactory = new 	MIAViewModelFactory();
			
			// Both flags are false for any other trigger name.
			return_value = miaViewModelFactory.updateViewModel(options,data,(View)request.getMessage(),view_model_id,styles,bindings,	request.getTrigger_event().equalsIgnoreCase("onCreateViewModel"), request.getTrigger_event().equalsIgnoreCase("onBindViewModel"));
		}
		
		return return_value;
	}

}
