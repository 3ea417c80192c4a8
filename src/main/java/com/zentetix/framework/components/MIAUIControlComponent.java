/*
 * Wraps a UIControl built by UIMapper from the component's "args" and forwards lifecycle calls and
 * messages to it. onCreateView reads the optional ui_view_identifier, ui_view_name and
 * ui_view_properties, asks UIMapper for the control and returns the control's view; onViewCreated
 * lets the control style itself and then signals readiness. As the UIActions callback handed to
 * the control, it turns a search IME action into messages for the components named "loading_view"
 * and "search", and a click into a segue followed by a dismiss message to its target.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.components.uicontrol.UIActions;
import com.zentetix.framework.components.uicontrol.UIControl;
import com.zentetix.framework.components.uicontrol.UIMapper;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Component used to control UI elements. The concrete control is created by the UIMapper.
 */

public class MIAUIControlComponent extends MIABaseComponent implements UIActions {

	/**
	 * Null until onCreateView runs, which is why onResume, onPause and onMessageRecived check it.
	 */
	private UIControl uiControl;
	private View container;
	
	/**
	 * These three stay null when args or the key is missing and are passed to UIMapper as they
	 * are.
	 */
	private String ui_view_identifier = null;	
	private String ui_view_name = null;	
	private JSONObject ui_view_properties = null;
	
	public MIAUIControlComponent() {
	}

	@Override
	public boolean hasUI() {
		return true;
	}

	@Override
	public void onComponentsReady() {
		//do nothing here.
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer,	Bundle savedInstanceState) {
		
		super.onCreateView(inflater, viewContainer, savedInstanceState);		
		
		// Checking opt first keeps an absent key as null, where optString alone would give an
		// empty string.
		if (getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").opt("ui_view_identifier") != null)
			ui_view_identifier = getComponent().optJSONObject("args").optString("ui_view_identifier");

		if (getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").opt("ui_view_name") != null)		
			ui_view_name = getComponent().optJSONObject("args").optString("ui_view_name");
		
		if (getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").opt("ui_view_properties") != null)				
			ui_view_properties = getComponent().optJSONObject("args").optJSONObject("ui_view_properties");		
		
		// this is passed as the UIActions callback, so the control's editor and click events come
		// back to uiOnEditorAction and uiOnClicked.
		uiControl =  UIMapper.instantiateUIControl(getContext(),getComponent(),this,ui_view_identifier,ui_view_name,ui_view_properties,getDispatcher());
 		
		container = uiControl.getView();
		
		return container;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs once the control's view exists, and before readiness is signalled.
		uiControl.styleView(this);	
		
		componentIsReady();
	}
	
	/**
	 *	Android lifecycle event, forwarded to the UI control.
	 **/
	@Override
	public void onResume() {
		super.onResume();

		// Guards against a resume before onCreateView has created the control.
		if (uiControl != null)
			uiControl.onResume();			
	}
	
	/**
	 *	Android lifecycle event, forwarded to the UI control.
	 **/
	@Override
	public void onPause() {
		super.onPause();
		
		if (uiControl != null)
			uiControl.onPause();					
	}
	
	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		
		// Messages sent to this component are answered by the control; without a control the reply
		// is null.
		if (uiControl != null)
			return uiControl.onMessageRecived(componentId,componentName,message);
		
		return null;
	}

	/**
	 *	This method is a default mechanism to handle action item search icons	
	 **/
	@Override
	public boolean uiOnEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Other IME actions return false, leaving them to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH){
			if (v.getText() != null){
				JSONObject searching = new JSONObject();
				try {
					searching.put("searching", "searching");
				} catch (JSONException je) {
					je.printStackTrace();
				}
				// The loading view is notified first, with a plain JSONObject rather than a
				// MessageModel.
				getDispatcher().dispatchMessageByComponentName("loading_view", searching);

				//dispatch search filter 
				JSONObject entries = new JSONObject(); 
				try {
					// The query goes under the key "q", e.g. typing "pizza" gives {"q":"pizza"}.
					entries.put("q", v.getText().toString());
				} catch (JSONException je) {
					je.printStackTrace();
				}
				
				MessageModel setFilter = new MessageModel();
				setFilter.setTrigger_event("setFilter");
				setFilter.setMessage(entries);
				getDispatcher().dispatchMessageByComponentName("search", setFilter);
				// Returning true tells the editor the search action was consumed.
				handled = true;
			}
		}
		return handled;
	}

	/**
	 *	This method is a default mechanism to handle click events over views. 
	 **/
	@Override
	public void uiOnClicked(View v) {
		Logger.onChannel(Channel.DEBUG,"# UICONTROL HAS CLICKED. DISPATCHING TO "+onTargetUidRequested());
		
		//first we dispatch the segue to the target
		HashMap<String,Object> data = new HashMap<String,Object>();
		// The isChild flag is the segue payload and also the fallback dismiss payload.
		data.put("isChild", true);
		
		MessageModel dispatchSegue = new MessageModel(data,null,"dispatch_segue");
		getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dispatchSegue);
			
		//second we dismiss the container	
		MessageModel getData = new MessageModel(null,null,"getData");
		// The reply from the component named "mia.list" decides the payload of the dismiss
		// message.
		Object listData = getDispatcher().dispatchMessageByComponentName("mia.list", getData);
		MessageModel performDismissFromContainer;
		// An ArrayList is converted to a JSONArray, a JSONArray is passed unchanged, and anything
		// else, including null, falls back to the isChild map.
		if ( listData != null && listData instanceof ArrayList )
			performDismissFromContainer = new MessageModel(JSONUtils.ArrayListToJSONArray((ArrayList)listData),null,"performDismissFromContainer"); 
		else
		if ( listData != null && listData instanceof JSONArray )
			performDismissFromContainer = new MessageModel(listData,null,"performDismissFromContainer");
		else
			performDismissFromContainer = new MessageModel(data,null,"performDismissFromContainer");
			
		// Both messages go to the same target: the segue first, then the dismiss.
		getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), performDismissFromContainer);
	}
}
