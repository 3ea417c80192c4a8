/*
 * Holds a value taken from args "value" and pushes it to its target with "setValue" once all
 * components are ready. It reads the value again on resume, sends it on in a "dispatch_segue"
 * message when asked, and on "onResumed" takes the message as the new value and pushes it again.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;

/**
 * Component used to handle a typed value 
 */
public class MIAValue extends MIABaseComponent {

	private Object value;

	@Override
	public boolean hasUI() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//keep persisted during instance change [ configuration change]
		setRetainInstance(true);
				
		//assign value from args.
		try {
			// If args is missing this throws and value keeps its previous content, which starts as
			// null.
			value = getComponent().optJSONObject("args").opt("value");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		componentIsReady();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Update  when we resume the fragment
		try {
			// Any value set earlier by an onResumed message is replaced here by the args value.
			value = getComponent().optJSONObject("args").opt("value");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onComponentsReady() {
		MessageModel setValue = new MessageModel(null,null,"setValue");
		setValue.setMessage(value);
		getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), setValue);
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,Object message) {
		MessageModel request = new MessageModel();
		if (message instanceof MessageModel)
			request = (MessageModel)message;
		
		String trigger_event = request.getTrigger_event();

		if  (trigger_event.equalsIgnoreCase("dispatch_segue")){
			MessageModel dispatchSegue = new MessageModel(null,null,"dispatch_segue");
			dispatchSegue.setMessage(value);
			getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dispatchSegue);
		} else if  (trigger_event.equalsIgnoreCase("onResumed")){				
			value = request.getMessage();
			// Sends the new value to the target through the same setValue path.
			onComponentsReady();
		}		
		return null;
	}

}
