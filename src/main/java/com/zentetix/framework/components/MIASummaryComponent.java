/*
 * Shows a summary header inflated from a layout, asks its target component for data once all
 * components are ready, and binds the data it gets back. On a "dataChanged" message it lays the
 * first row of the received model over the values carried in the activity's intent extras. It
 * keeps the merged row in detailMap and binds it to the view through MIADataProvider. A click on
 * the view sends a "dispatch_segue" message carrying detailMap as JSON to the same target. Styling
 * comes from the "styles" list in the intent's "controller_args" extra and is applied while the
 * view is created.
 */
package com.zentetix.framework.components;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Component used to handle the summary block. Styling is applied to
 * the child views found by tag.
 */
public class MIASummaryComponent extends MIABaseComponent {

	/**
	 * Root of the inflated layout, set in onCreateView and used by styling, click handling and
	 * data binding.
	 */
	private View view;
	/**
	 * Merged row from the last dataChanged message; until one arrives it is null and a click sends
	 * a null message.
	 */
	private HashMap<String, Object> detailMap;

	@Override
	public boolean hasUI() {
		return true;
	}

	@Override
	public void onComponentsReady() {
		//we request data to be populated
		MessageModel dataRequested = new MessageModel(null,"FALSE","dataRequested");
		// The reply is ignored; this component fills itself only when a dataChanged message
		// reaches onMessageRecived.
		getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment returns the view itself.
		view = inflater.inflate(R.layout.headertmpl1, container,false);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Logger.onChannel(Channel.DEBUG,"# DISPATCHING FROM SUMMARY TO FORM !!!");
				MessageModel dispatch_segue = new MessageModel();
				dispatch_segue.setTrigger_event("dispatch_segue");
				// detailMap is read at click time, so the segue carries the row from the most
				// recent dataChanged message.
				dispatch_segue.setMessage(detailMap == null ? null : JSONUtils.HashMapToJSONObject(detailMap));
				getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dispatch_segue);
			}
		});
		
		// Styling looks up children of view, so it must run after inflation has assigned view.
		styleItemsInView();
		
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setPadding(0,0,0,0);
		// The default_margin padding is moved from the root onto the bg_view child, on all four
		// sides.
		view.findViewById(R.id.bg_view).setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin));
		componentIsReady();
	}
	

	@Override
	public Object onMessageRecived(String componentId, String componentName,Object message) {
		
		MessageModel request = new MessageModel();
		// Any message that is not a MessageModel is replaced by an empty MessageModel.
		if (message instanceof MessageModel)
			request = (MessageModel)message;
		
		String trigger_event = request.getTrigger_event();
		if  (trigger_event.equalsIgnoreCase("dataChanged")){
			
			JSONObject dataModel = (JSONObject)request.getMessage();
			Boolean.valueOf(request.getExtra_info().toString());
			JSONObject table_descriptor = null;
			
			try {
				// A copy: a child controller hands one model to all its components, and its data is replaced below.
				dataModel = new JSONObject(dataModel.toString());
				//we start from the initial arguments passed in the intent and override them with the received entries
				HashMap<String,Object> data = Utils.getBundleValues(getActivity().getIntent());
				// Only the first object of the "data" array is merged, and its keys replace intent
				// values with the same name, e.g. intent {id:1,name:"a"} with entry {name:"b"}
				// gives {id:1,name:"b"}.
				JSONObject entries  = dataModel.optJSONArray("data").optJSONObject(0);
				Iterator<String> keys = entries.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object val = entries.opt(key);
					data.put(key, val); 
				}
				//we load the updated data 
				dataModel.put("data",new JSONArray());
				dataModel.optJSONArray("data").put(JSONUtils.HashMapToJSONObject(data));
				
				// detailMap is rebuilt from scratch each time, so keys from an earlier message do
				// not linger.
				detailMap = new HashMap<String, Object>();
				Iterator<String> mergedKeys = dataModel.optJSONArray("data").optJSONObject(0).keys();
				while (mergedKeys.hasNext()) {
					String key = mergedKeys.next();
					Object val = dataModel.optJSONArray("data").optJSONObject(0).opt(key);
					detailMap.put(key, val); 
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			
			// Binds row 0 of the merged model into view using the model's "bindings" and the
			// component's rules and "styles"; no table descriptor is passed.
			MIADataProvider miaDataProvider = new MIADataProvider(getActivity(),dataModel, dataModel.optJSONArray("bindings"), getComponent(),table_descriptor,getRules(),getComponent().optJSONArray("styles"),false);
			miaDataProvider.bindViewHolder(view, 0);
		}		
		return null; 
	}
	
	/* Style Items in View
	*/
	private void styleItemsInView(){
		
		ArrayList<LinkedTreeMap> style_items;
		try
		{
			// controller_args is a JSON string parsed into a LinkedTreeMap, from which the
			// "styles" list is read.
			ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>)((LinkedTreeMap)JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class)).get("styles");
			style_items = new ArrayList<LinkedTreeMap>();
			//we pick the style items from the controller arguments
			for (LinkedTreeMap<String,Object>  item : styles_map)
			{
				// If several style entries hold "items", the last one wins.
				if ( item.keySet().contains("items"))
					style_items = (ArrayList)item.get("items");
			}
		}
		catch (Exception e)
		{
			// Any parsing failure leaves an empty list, so no styling is applied.
			e.printStackTrace();
			style_items = new ArrayList<LinkedTreeMap>();
		}
		
		try {
			for ( LinkedTreeMap<String,Object> item : style_items )
			{
				String id = item.get("id").toString();
				LinkedTreeMap<String,Object> rules = (LinkedTreeMap)item.get("rules");
				// Only items whose id matches this component's uid, ignoring case, are applied.
				if ( id.equalsIgnoreCase(getComponent().optString("uid"))) 
				{
					try {
						Iterator<Map.Entry<String, Object>> iterator = rules.entrySet().iterator();
					    while (iterator.hasNext() ) {						
					    	Map.Entry<String, Object> entry = iterator.next();
					    	if ( entry.getKey() != null && entry.getValue() != null ) {	
								LinkedTreeMap<String,Object> value = (LinkedTreeMap<String,Object>)entry.getValue();				
									
								// The key "#" styles the root view; any other key is taken as the
								// tag of a child view.
								if ( entry.getKey() != null && entry.getKey().compareToIgnoreCase("#")==0 ) {
									MIAStyler.bindStyle(getContext(),view,JSONUtils.HashMapToJSONObject(Utils.parseLinkedTreeMapToHashMap(value)));
								} else {
									View view_child = view.findViewWithTag(entry.getKey());
									MIAStyler.bindStyle(getContext(),view_child,JSONUtils.HashMapToJSONObject(Utils.parseLinkedTreeMapToHashMap(value)));
									// Styles for label2 are also applied to label3 when it exists,
									// and both are set to italic while keeping their current
									// typeface.
									if (entry.getKey().equalsIgnoreCase("label2"))
									{
										View label3 = view.findViewWithTag("label3");	
										if ( label3 != null )
										{
											MIAStyler.bindStyle(getContext(),label3,JSONUtils.HashMapToJSONObject(Utils.parseLinkedTreeMapToHashMap(value)));
											((TextView)label3).setTypeface(((TextView)label3).getTypeface(), Typeface.ITALIC);
										}
										((TextView)view_child).setTypeface(((TextView)view_child).getTypeface(), Typeface.ITALIC);
									}
								}
							}
					    }
					} catch (Exception e) {
						// A failure stops the remaining rules of this item only; later items are
						// still processed.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
}
