/*
 * Builds intents for URL schemes on request, with no UI. onCreate reads "app_scheme" from args and
 * signals readiness; once all components are ready, the "map" scheme requests the location
 * permission group, while any other scheme is marked permitted at once. A "getIntent" message
 * under the "map" scheme, with a JSONObject extra, returns an ACTION_VIEW intent for a directions
 * URL to that location, adding the device position as the start when it is known; every other case
 * returns null.
 */
package com.zentetix.framework.components;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.LocationUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component used to handle urls Schemas on demand 
 */


public class MIAUrlScheme extends MIABaseComponent {

	/**
	 * Stays "" when args is absent, which matches no scheme.
	 */
	private String app_scheme = "";
	/**
	 * For "map" this is set later by the permission callback; until then getIntent returns null.
	 */
	private boolean permissionGranted = false;
	
	@Override
	public boolean hasUI() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//keep persisted during instance change [ configuration change]
		setRetainInstance(true);
		
		
		//no permission until it has been requested
		permissionGranted = false;
		//read the scheme from the args, if any
		if (getComponent().optJSONObject("args") != null)
			app_scheme = getComponent().optJSONObject("args").optString("app_scheme");
		
		componentIsReady();
	}

	@Override
	public void onComponentsReady() {
		if (app_scheme.equalsIgnoreCase("map")){
			try{
				//we request the location permission group
				PermissionManager.getInstance().buildRequest(getActivity(),new String[]{Manifest.permission_group.LOCATION},new ResponseCallback() {
					
					@Override
					public void onResponseReady(ArrayList<String> groupsRequested,ArrayList<Permission> granted, ArrayList<Permission> denied) {
						
						// Marked granted when at least one permission was granted, or when both
						// lists have the same size, e.g. both empty.
						if (granted.size() > 0 || granted.size() == denied.size()){
							permissionGranted = true;
						}
						
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			permissionGranted = true;
		}
	}
	
	@Override
	public Object onMessageRecived(String componentId, String componentName,Object message) {
		
		Object return_value = null;
		
		MessageModel request = new MessageModel();
		if (message instanceof MessageModel)
			request = (MessageModel)message;
		
		String trigger_event = request.getTrigger_event();

		if  (trigger_event.equalsIgnoreCase("getIntent")){				
			if (app_scheme.equalsIgnoreCase("map"))
			{
				if (request.getExtra_info()!= null && request.getExtra_info() instanceof JSONObject)
				{
					// The "0" coordinates stand for an unknown user position and are checked for
					// again below.
					JSONObject user = new JSONObject();
					try
					{						
						user.put("uniqueid", "1");
						user.put("lat","0");
						user.put("lng","0");					
					}
					catch (JSONException je)
					{
						je.printStackTrace();
					}
					if (permissionGranted)
					{
						// Index 0 is used as latitude and index 1 as longitude.
						double[] gpsPos = LocationUtils.getGPS(getContext());
						try
						{
							user.put("lat", gpsPos[0]);
							user.put("lng", gpsPos[1]);								
						}
						catch (JSONException je)
						{
							je.printStackTrace();
						}
					}
					JSONObject location = (JSONObject)request.getExtra_info();
					// The destination is the lat and lng of the extra info; a missing key gives an
					// empty string.
					String url = "http://maps.google.com/maps?daddr="+location.optString("lat")+","+location.optString("lng");					
					if ( user != null && user.has("lat") &&  user.has("lng") ){
						// The start point is added only when neither coordinate reads "0", "0.0"
						// or "0.00" as text, e.g. lat 40.4 with lng 0.0 is skipped.
						if (user.optString("lat") != null && user.optString("lng") != null && !user.optString("lat").equalsIgnoreCase("0") && !user.optString("lat").equalsIgnoreCase("0.0") && !user.optString("lat").equalsIgnoreCase("0.00") && !user.optString("lng").equalsIgnoreCase("0") && !user.optString("lng").equalsIgnoreCase("0.0") && !user.optString("lng").equalsIgnoreCase("0.00"))
						{							
							url += "&saddr="+user.optString("lat")+","+user.optString("lng");
						}
					}	
					// Without permission null is returned, even though the URL was built.
					if (permissionGranted)
					{
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
						return_value = intent;	
					}
				}
			} 
		}
		
		return return_value;
	}

}
