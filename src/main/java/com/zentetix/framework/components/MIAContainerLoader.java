/*
 * Builds a child MIABaseComponentContainer in onCreate and hands it to a host with "present"
 * messages. It is built from inline build_args when controller_class names a component container,
 * or otherwise from the navigation configuration resolved by instance_id. onComponentsReady
 * presents it to the uid from onTargetUidRequested. "emit" presents it again to the component
 * named mia.controller_host, and "dataChanged" is forwarded to every component of the child.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.utils.ConfigurationUtils;

import org.json.JSONObject;

/**
 * MIAContainerLoader
 */
public class MIAContainerLoader extends MIABaseComponent
{
	/**
	 * Null when controller_class doesn't match and instance_id is empty or resolves to no Intent;
	 * present messages then carry null.
	 */
	private MIABaseComponentContainer controller;


	@Override
	public boolean hasUI() {
		return false;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The three values default to empty unless args exists. When args exists but lacks
		// build_args, optJSONObject makes build_args null.
		String controller_class = "";
		if (this.getComponent().has("args"))
			controller_class = this.getComponent().optJSONObject("args").optString("controller_class");

		String instance_id = "";
		if (this.getComponent().has("args"))
			instance_id = this.getComponent().optJSONObject("args").optString("instance_id");

		JSONObject build_args = new JSONObject();
		if (this.getComponent().has("args"))
			build_args = this.getComponent().optJSONObject("args").optJSONObject("build_args");

		// Controller defined by inline configuration
		if (controller_class.equalsIgnoreCase("MIAComponentContainer") || controller_class.equalsIgnoreCase("ComponentContainer"))
		{
			this.controller = MIABaseComponentContainer.newInstance();
			this.controller.childOf(this.getMiaBaseComponentContainer());
			this.controller.setConfiguration(build_args);
			// An inline child's id joins the parent's id and this uid: parent "home" with uid "c1"
			// gives "home_childof_c1".
			this.controller.setInstance_id(this.getMiaBaseComponentContainer().getInstance_id() + "_childof_" + this.getComponent().optString("uid"));
		}  else {
			// On the navigation path, the child takes instance_id as its own id. A null Intent
			// leaves controller unset.
			if (!instance_id.equalsIgnoreCase(""))
			{
				Intent intent = NavigationFactory.getInstance().getIntentByInstance(this.getContext(), instance_id);
				if (intent != null)
				{
					this.controller = MIABaseComponentContainer.newInstance();
					this.controller.childOf(this.getMiaBaseComponentContainer());
					this.controller.setConfiguration(ConfigurationUtils.getConfiguration(intent, this.getContext()));
					this.controller.setInstance_id(instance_id);
				}
			}
		}

		// Readiness is reported even when no controller was built.
		this.componentIsReady();
	}

	@Override
	public void onComponentsReady() 
	{
		MessageModel present = new MessageModel();
		present.setTrigger_event("present");
		present.setMessage(this.controller);
		present.setSender_component_id(this.getComponent().optString("uid"));
		// The sender id is this uid, which lets the host tell a repeat presentation from a new
		// one.
		this.getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), present);
	}


	@Override
	public Object onMessageRecived(String uid, String name, Object message) {
		MessageModel request = new MessageModel();
        if(message instanceof MessageModel)
	        request = (MessageModel) message;

		String trigger_event = request.getTrigger_event();
		if (trigger_event.equalsIgnoreCase("emit"))
		{
			MessageModel present = new MessageModel();
			present.setTrigger_event("present");
			present.setMessage(this.controller);
			present.setSender_component_id(this.getComponent().optString("uid"));
			// Unlike the first presentation, emit addresses the host by component name rather than
			// by target uid.
			this.getDispatcher().dispatchMessageByComponentName("mia.controller_host", present);
		} else if (trigger_event.equalsIgnoreCase("dataChanged") && this.controller != null) {
			// Forwards to every component inside the child controller, when onCreate built one.
			this.controller.getDispatcher().dispatchMessageToAll(request);
		}
		return null;
	}

}
