package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;

import org.json.JSONObject;

/**
 * The default view for components.
 *
 * @see UIControl
 */
public class DefaultUIControl extends UIControl{
	
	/**
	 * The container for the widgets that are displayed.
	 */
	private View container;
	
	/**
	 * Specific UIControl Constructor
	 * @param context
	 * @param component
	 * @param uiActions
	 * @param ui_view_identifier
	 * @param ui_view_name
	 * @param ui_view_properties
	 * @param miaDispatcher
	 */
	public DefaultUIControl(Context context, JSONObject component, UIActions uiActions, String ui_view_identifier, String ui_view_name, JSONObject ui_view_properties,MIADispatcher miaDispatcher){
		super(context, component,  uiActions,  ui_view_identifier,  ui_view_name,  ui_view_properties, miaDispatcher );
	}

	@Override
	public void onResume() {
		// Empty
	}

	@Override
	public void onPause() {
		// Empty
	}

	@Override
	public View getView() {
		if(container == null){
			// A plain empty View, created once and returned on every call.
			container = new View(context);
		}
		return container;
	}

	@Override
	public void styleView(MIABaseComponent miaBaseComponent) {
		// container stays null until getView has run, so getView must come before styleView.
		miaBaseComponent.styleComponent(container);
	}

	/**
	 * All messages are ignored.
	 */
	@Override
	public Object onMessageRecived(String sender_component_id, String sender_component_name, Object recived_message) {
		// Empty
		return null;
	}
}
