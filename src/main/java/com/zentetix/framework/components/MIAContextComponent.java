/*
 * Answers lookups on the hosting activity's launch Intent extras. "getValue" returns the extra
 * named by the context_key arg, "getValueOfKey" the extra named by the message's extra info, and
 * "getContext" all extras as a HashMap; other events return null.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MIAContextComponent
 */
public class MIAContextComponent extends MIABaseComponent 
{
	/**
	 * Stays empty when args is missing, because the resulting exception is caught in onCreate.
	 */
	private String context_key = "";

    @Override
    public boolean hasUI() { return false; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Keeps the fragment and its context_key across configuration changes.
		setRetainInstance(true);

		try {
			this.context_key = this.getComponent().optJSONObject("args").optString("context_key");
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.componentIsReady();
	}

	@Override
	public void onComponentsReady() {
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		MessageModel request = new MessageModel();
        if (message instanceof MessageModel)
			request = (MessageModel) message;

		String trigger_event = request.getTrigger_event();

		// Null extra info becomes an empty key.
		String extra_info = "";
		if (request.getExtra_info() != null)
			extra_info = request.getExtra_info().toString();

		Object value = null;
		// compareToIgnoreCase returning 0 means the event name matches, ignoring case.
		if (trigger_event.compareToIgnoreCase("getValue") == 0)
		{
			value = Utils.getBundleValue(this.getActivity().getIntent(), this.context_key);
			Logger.onChannel(Channel.DEBUG, "# getValue : returning " + value + " from mia.context");
		} else if (trigger_event.compareToIgnoreCase("getValueOfKey") == 0) {
			value = Utils.getBundleValue(this.getActivity().getIntent(), extra_info);
			Logger.onChannel(Channel.DEBUG, "# getValueOfKey : returning " + value + " from mia.context");
		} else if (trigger_event.compareToIgnoreCase("getContext") == 0) {
			HashMap<String, Object> hashMap = Utils.getBundleValues(this.getActivity().getIntent());
			JSONObject jsonObject = new JSONObject();
			for (Map.Entry<String, Object> entry: hashMap.entrySet())
			{
				try {
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The caller receives the HashMap of extras itself.
			value = hashMap;
		}

		return value;
	}

}
