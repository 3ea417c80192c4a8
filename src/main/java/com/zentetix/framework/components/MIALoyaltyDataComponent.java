/*
 * Component with no UI that marks itself ready on creation and otherwise does nothing.
 * onComponentsReady is empty, and onMessageRecived matches "case1" and "case2" without acting and
 * always returns null.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;

public class MIALoyaltyDataComponent extends MIABaseComponent {

	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		componentIsReady();
	}

	@Override
	public void onComponentsReady() {

	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {

		MessageModel request = new MessageModel();

		if (message instanceof MessageModel) {

			request = (MessageModel) message;
		}
			String trigger_event = request.getTrigger_event();
			if (trigger_event.equalsIgnoreCase("case1")) {
	
			} else if (trigger_event.equalsIgnoreCase("case2")) {
	
			}

		return null;
	}

}
