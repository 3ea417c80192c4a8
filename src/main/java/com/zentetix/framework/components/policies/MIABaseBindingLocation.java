package com.zentetix.framework.components.policies;

import com.google.android.gms.maps.model.LatLng;

/**
 * Tells where each data row of a map lies.
 */
public abstract class MIABaseBindingLocation {

	/**
	 * The location of the row at position, or null when the row has none.
	 */
	public abstract LatLng getLocation(int position);
}
