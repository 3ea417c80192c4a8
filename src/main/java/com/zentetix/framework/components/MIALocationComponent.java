/*
 * Shows data rows as pins on a map and builds the intent for a tapped pin. onCreateView reads
 * display options from the component's "args" JSON and creates the map view, and onMapLoaded then
 * marks the component ready. Rows come from the ObjectStore entry "ds_data" in onComponentsReady
 * or from later "dataChanged" messages, and both paths end in buildMap, which makes a marker item
 * for each row that has a location. ds_data is shared by buildMap and the intent callback, so a
 * row index means the same row in both only until the next rebuild.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.components.policies.MIABaseBindingLocation;
import com.zentetix.framework.components.policies.MIABaseMarkerViewBinder;
import com.zentetix.framework.components.policies.MIADefaultLocationBinder;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.MIAMapFragment;
import com.zentetix.framework.core.MIAMapView;
import com.zentetix.framework.core.MIAMapViewItem;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIALocationComponent extends MIABaseComponent implements MIAMapFragment.OnMapListener{

	private MIAMapView mapView = null;
	/**
	 * Enabled only when args.show_user_location parses to exactly 1.0, for example "1" or "1.0".
	 */
	private boolean showUserLocation = false;
	private String pin_image = "";
	private String annotation_binding = "";
	/**
	 * Component id asked first for a detail intent; it is null if "args" is missing and "" if only
	 * the key is missing.
	 */
	private String detailSegueId = null;
	
	/**
	 * Rows currently on the map; getMarkerIntent reads them by index.
	 */
	private JSONArray ds_data;
	private MIABaseMarkerViewBinder marker_binding;
	
	private MIABaseBindingLocation location_binder = null;
	/**
	 * Marker items passed to the map view; buildMap replaces the list on every call so that
	 * earlier markers are not kept.
	 */
	private ArrayList<MIAMapViewItem> positions = new ArrayList<MIAMapViewItem>();
	/**
	 * Stays false until onComponentsReady runs; "dataChanged" messages that arrive earlier are
	 * dropped.
	 */
	boolean componentsReady = false;
	
	
	@Override
	public boolean hasUI() {
		return true;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// An empty or non-numeric value throws NumberFormatException, and a missing "args"
			// throws NullPointerException; both are caught and leave the flag false.
			showUserLocation = Float.parseFloat(getComponent().optJSONObject("args").optString("show_user_location"))==1.0f;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Each option is read in its own try, so a failure on one leaves that field at its
			// default and the remaining options are still read.
			pin_image = getComponent().optJSONObject("args").optString("pin_image");
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
			annotation_binding = getComponent().optJSONObject("args").optString("annotation_binding");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        try {
			detailSegueId = getComponent().optJSONObject("args").optString("detail_segue_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        mapView = new MIAMapView(getActivity());
		// Passing this as the listener is what later triggers onMapLoaded.
		mapView.createMapView(getActivity(), this);
		
		// Starts empty so that a build before any data arrives draws an empty map.
		ds_data = new JSONArray();
		return mapView;
	}

	@Override
	public void onMapLoaded() {
		// Readiness is tied to the map load rather than to view creation, so the framework's later
		// onComponentsReady call finds a usable map.
		componentIsReady();
	}
	
	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		
		MessageModel request = new MessageModel();
		if(message instanceof MessageModel){
			request = (MessageModel)message;
		}
		String trigger_event = request.getTrigger_event();
		// "updateRegion" recenters the map. "canMeasure" enables measuring only when the message's
		// string form is "true", ignoring case; any other value disables it.
		if(trigger_event.equalsIgnoreCase("updateRegion")){
			mapView.centerOnRegion();
		}else if(trigger_event.equalsIgnoreCase("canMeasure")){
			if(mapView != null){
				mapView.setCanMeasure(Boolean.parseBoolean(request.getMessage().toString()));
			}
		}
		if(trigger_event.equalsIgnoreCase("dataChanged")){
			JSONObject model = (JSONObject)request.getMessage();
			Boolean.valueOf(request.getExtra_info().toString());
			if(componentsReady){
				// A message without a "data" array clears the map instead of keeping the old rows.
				if(model!=null && model.optJSONArray("data")!=null){
					ds_data = model.optJSONArray("data");
				}else{
					ds_data = new JSONArray();
				}
				buildMap();
			}
			
		}
		return null;
	}

	@Override
	public void onComponentsReady() {
		// Set first so that "dataChanged" messages from this point on rebuild the map.
		componentsReady = true;
		ObjectStore objectStore = new ObjectStore(getContext());
		ds_data = new JSONArray();
		// Stored rows may come back as HashMap or as gson LinkedTreeMap, and both are turned back
		// into JSONObjects. Elements of any other type are skipped, so later rows move down one
		// index each.
		if(objectStore.contains("ds_data")){
			ArrayList<Object> storedRows = objectStore.get("ds_data", ArrayList.class);
			
			
			
			for(int i=0; i<storedRows.size(); i++){
				if(storedRows.get(i) instanceof HashMap){
					ds_data.put(JSONUtils.HashMapToJSONObject( (HashMap<String, Object>)storedRows.get(i) ));
				}else if(storedRows.get(i) instanceof LinkedTreeMap){
					ds_data.put(JSONUtils.LinkedTreeMapToJSONObject( (LinkedTreeMap<String, Object>)storedRows.get(i) ));
				}
			}
			Logger.onChannel(Channel.DEBUG, "# printing out ds_data : "+((ds_data!=null)?ds_data.toString():"0"));
			buildMap();
			// Removed only after the map is built, so the stored rows are used once.
			objectStore.remove("ds_data");
		}
	}
	
	public void buildMap(){
		try {
			mapView.setOnMapListener(new MIAMapView.OnMapListener() {
				
				@Override
				public void onClickListener() {
					
				}
			});
      
		
	        mapView.setOnLoadMarkerView(new MIAMapView.OnLoadMarkerView() {
				
	        	// Field of the listener object, so a value found on one call is still used by
	        	// later calls when the bundle has none.
	        	Object legacy_args = null;
				@Override
				public View getMarkerView(int position, Marker marker) {
					return null;
				}

				@Override
				public Intent getMarkerIntent(int position) {
					HashMap<String, Object> values = Utils.getBundleValues(getActivity());
					
					// A "legacy_args" entry inside the JSON string "controller_args" is taken
					// first; a top-level "legacy_args" bundle value then overrides it.
					if(values.containsKey("controller_args") && values.get("controller_args")!=null && (values.get("controller_args") instanceof String) ){
						
						try {
							JSONObject controller_args = new JSONObject(values.get("controller_args").toString());
							if(controller_args.has("legacy_args")){
								legacy_args = controller_args.opt("legacy_args");
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
					if(values.containsKey("legacy_args") && values.get("legacy_args")!=null ){
						
						legacy_args = values.get("legacy_args");
								
					}
					
					
					MessageModel getIntent = new MessageModel();
					getIntent.setTrigger_event("getIntent");
					// The tapped row, by its index in ds_data, goes to the responder as extra
					// info.
					getIntent.setExtra_info(ds_data.optJSONObject(position));
					
					// An intent is looked up in order: the detail segue component here, the same
					// id in the parent container's dispatcher, then this component's target uid.
					// The first non-null result wins.
					Intent intent = (Intent) getDispatcher().dispatchMessageByComponentId(detailSegueId, getIntent);
					if(intent == null){
						if(getMiaBaseComponentContainer().getParent() != null && getMiaBaseComponentContainer().getParent().getDispatcher() != null){
							intent = (Intent)getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId(detailSegueId, getIntent);
						}
					}
					
					if(intent == null){
						intent = (Intent)getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), getIntent);
					}
					
					
					if(intent!=null){
						// Every field of the row becomes an extra. legacy_args and isChild=true
						// are written after it, so they replace row fields with the same names.
						Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(ds_data.optJSONObject(position)), intent);
						if(legacy_args != null){
							Utils.copyBundleValue("legacy_args", legacy_args, intent);
						}
						Utils.copyBundleValue("isChild", true, intent);
					}
					
					return intent;				
				}
				
	        });
		} catch (Exception e) {
		
			e.printStackTrace();
		}
            
		positions = new ArrayList<MIAMapViewItem>();
		if(ds_data!=null && ds_data.length()>0){
			
			// Only logged; the binder created below is MIADefaultLocationBinder whatever this
			// value is.
			String location_binding = getComponent().optJSONObject("args") == null ? null : getComponent().optJSONObject("args").optString("location_binding");
			if(location_binding == null || location_binding.length()==0 || location_binding.equalsIgnoreCase("")){
				location_binding = "mia.default";
			}
			Logger.onChannel(Channel.DEBUG, "# MIALocationComponent : location_binding : "+location_binding);
			
			location_binder = new MIADefaultLocationBinder(ds_data);    
	        
	        if(location_binder==null){
	        	try {
		        	throw new Exception("no binder for name : "+location_binding);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }else{
	        	
				//adiciona as anotations na lista de Markers
				for(int i=0; i<ds_data.length(); i++){
					// Rows without a location get no marker. The item keeps the row index i rather
					// than the marker count, so if row 0 has no location, the first marker carries
					// index 1.
					LatLng location = location_binder.getLocation(i);
					if(location!=null){
						MIAMapViewItem item = new MIAMapViewItem(location, null);	
						item.setMarkerIcon(getMapPinBitmapDrawable());
						item.setList_position(i);
						positions.add(item);
					}
				}
	        }
		}
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
        if(showUserLocation){
			// When ds_data is empty, location_binder is left from the previous build, or null if
			// no build has had rows.
			mapView.initMapView(getActivity(), location_binder, ds_data, layoutInflater, null, positions, showUserLocation);
		}else{
			mapView.initMapView(getActivity(), location_binder, ds_data, layoutInflater, null, positions, showUserLocation);
		}
	}

	/**
	 * Resolves pin_image as a drawable resource name in the app package. If the lookup fails or
	 * the drawable is not a BitmapDrawable, the exception is caught and the icon is null. With no
	 * pin_image set, the framework's map_pin is used at scale 1.
	 */
	private BitmapDrawable getMapPinBitmapDrawable(){
    	
		BitmapDrawable icon = null;
	    	if(pin_image!=null && !pin_image.equalsIgnoreCase("")){
	    		
	    		try {
	    			icon = (BitmapDrawable) getContext().getResources().getDrawable(getContext().getApplicationContext().getResources().getIdentifier(pin_image, "drawable", getContext().getPackageName()));
					if(icon!=null){
						// Tells the map view that a custom pin is in use; this is set only for the
						// pin_image branch.
						mapView.setHasCustomDrawable(true);
					}
				} catch (Exception e) {
					icon = null;
				}
	    		
	    	}else{
	    		icon = (BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.map_pin, 1f, getActivity());
	    	}
	    	return icon;
    }
}
