// Stand-in for Google Play services' CameraUpdate: where a camera move points the map, and whether
// working it out needs the map view's own size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final boolean needsMapSize;

	CameraUpdate(LatLng target, boolean needsMapSize) {
		this.target = target;
		this.needsMapSize = needsMapSize;
	}
}
