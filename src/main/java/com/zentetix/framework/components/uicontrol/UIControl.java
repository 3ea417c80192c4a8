package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;

import org.json.JSONObject;

/**
 * A concrete view of a mia.uicontrol component, chosen by UIMapper from its ui_view_identifier.
 * The component asks it for its view, lets it style that view and forwards lifecycle events and
 * messages to it.
 */
public abstract class UIControl {

	protected Context context;
	protected JSONObject component;
	protected UIActions uiActions;
	protected JSONObject ui_view_properties;

	public UIControl(Context context, JSONObject component, UIActions uiActions, String ui_view_identifier, String ui_view_name, JSONObject ui_view_properties, MIADispatcher miaDispatcher) {
		this.context = context;
		this.component = component;
		this.uiActions = uiActions;
		this.ui_view_properties = ui_view_properties;
	}

	public abstract void onResume();

	public abstract void onPause();

	public abstract View getView();

	public abstract void styleView(MIABaseComponent miaBaseComponent);

	public abstract Object onMessageRecived(String sender_component_id, String sender_component_name, Object recived_message);
}
