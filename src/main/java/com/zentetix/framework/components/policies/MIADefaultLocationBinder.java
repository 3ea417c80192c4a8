package com.zentetix.framework.components.policies;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a row's location from its "lat" and "lng" fields, given as numbers or as numeric strings.
 */
public class MIADefaultLocationBinder extends MIABaseBindingLocation {

	private JSONArray ds_data;

	public MIADefaultLocationBinder(JSONArray ds_data) {
		this.ds_data = ds_data;
	}

	/**
	 * Null when the row is missing or either field is absent or not a number.
	 */
	@Override
	public LatLng getLocation(int position) {
		JSONObject row = ds_data.optJSONObject(position);
		if (row == null) {
			return null;
		}
		try {
			return new LatLng(Double.parseDouble(row.optString("lat")), Double.parseDouble(row.optString("lng")));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
