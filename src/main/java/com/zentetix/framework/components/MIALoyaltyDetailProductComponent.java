/*
 * Shows a product detail view filled from a data source row merged with the values the activity
 * was started with. The view is inflated and styled first, and only after it exists does the
 * component mark itself ready. onComponentsReady then asks the target component for data with
 * "dataRequested", and the "dataChanged" reply is merged and bound to the view.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIALoyaltyDetailProductComponent extends MIABaseComponent {
	
	private View view;
	@Override
	public boolean hasUI() {
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.miadetailproductview, container, false);
		
		styleComponent(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		// Readiness waits for the view, because the data reply is bound straight into it.
		componentIsReady();
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {

		MessageModel request = new MessageModel();

		if (message instanceof MessageModel) {

			request = (MessageModel) message;
		}
		String trigger_event = request.getTrigger_event();
		if (trigger_event.equalsIgnoreCase("dataChanged")) {
			
			JSONObject dataModel = (JSONObject)request.getMessage();
			
			
			JSONArray dataArray = new JSONArray();
			Boolean.valueOf(request.getExtra_info().toString());
			
			try {
			// The activity's intent values are the base object, and keys of the first data row
			// overwrite them. For example, extras {id:1, name:"a"} and row {name:"b"} give {id:1,
			// name:"b"}.
			JSONObject data = JSONUtils.HashMapToJSONObject(Utils.getBundleValues(getActivity().getIntent()));
				// If "data" is missing or empty, this throws; the exception is caught and no
				// merged row is added.
				JSONObject entries = dataModel.optJSONArray("data").optJSONObject(0);
			for (Iterator<String> keys = entries.keys(); keys.hasNext();) {
				
			
				String key = keys.next();
				Object val = entries.opt(key);
				data.put(key, val);
			}
			dataArray.put(data);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			
			// Rows after the first are copied unchanged, so only row 0 carries the intent values.
			for (int i=1; i<dataModel.optJSONArray("data").length() ;i++) {
				dataArray.put(dataModel.optJSONArray("data").optJSONObject(i));
			}
			try {
				dataModel.put("data", dataArray);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			
			MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), dataModel, dataModel.optJSONArray("bindings"), getComponent(), null, null, null, false);
			// Binds only position 0, the merged row, into the detail layout.
			miaDataProvider.bindViewHolder(view, 0);
			
		} else {

		}

		return null;
	}

	@Override
	public void onComponentsReady() {
		
		// Same request as MIAMapAnnotationsManager builds field by field: no message, extra info
		// "FALSE", trigger "dataRequested".
		MessageModel dataRequested = new MessageModel(null, "FALSE", "dataRequested");
		getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
	}
	

}
