/*
 * Non-UI component that turns the current context URL into an offline cache path. onCreate reads
 * the cache channel from args and reports readiness. An "emitUrl" message asks "mia.context" for
 * its value; if that value is a String, the path that MIAOfflineCacheService returns for the
 * channel and URL is sent back. Otherwise the reply is null.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.services.MIAServiceLocator;

public class MIAOfflineCacheComponent extends MIABaseComponent {
	
	private String offline_cache_channel = "";
	
	@Override
	public boolean hasUI() { return false; }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance is not recreated on configuration changes, so the channel read below
		// persists.
		setRetainInstance(true);
		
		offline_cache_channel = getComponent().optJSONObject("args").optString("offline_cache_channel");
		
		componentIsReady();
	}
	
	
	@Override
	public void onComponentsReady() { }


	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {
		Object retVal = null;
		MessageModel msg = new MessageModel();
		if (message instanceof MessageModel) {
			msg = (MessageModel) message;
		}
		
		// Trigger events other than "emitUrl" fall through and return null.
		if (msg.getTrigger_event().compareToIgnoreCase("emitUrl") == 0) {
			MessageModel getValueMessage = new MessageModel(null, null, "getValue");
			Object contextValue = getDispatcher().dispatchMessageByComponentName("mia.context", getValueMessage);
			
			Logger.onChannel(Channel.DEBUG, "# returning " + contextValue +" from mia.offlinecache");
			if ((contextValue != null) && (contextValue instanceof String)) {
				String url = (String) contextValue;
				retVal = MIAServiceLocator.getInstance(getContext()).getMIAOfflineCacheService().
						getPath(offline_cache_channel, url);
			}
		}
		
		return retVal;
	}

}
