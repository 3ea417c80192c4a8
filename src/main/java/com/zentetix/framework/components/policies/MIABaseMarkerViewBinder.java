package com.zentetix.framework.components.policies;

import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONObject;

/**
 * Makes the view a map shows over a tapped pin (its info window) from the pin's data row.
 */
public abstract class MIABaseMarkerViewBinder {

	/**
	 * The view for row, or null for the map's own window with the pin's label.
	 */
	public abstract View getMarkerView(LayoutInflater inflater, JSONObject row);
}
