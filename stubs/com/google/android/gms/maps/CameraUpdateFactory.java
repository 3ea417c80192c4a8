// Stand-in for Google Play services' CameraUpdateFactory. The stand-in's camera has only a target,
// so size and padding choose nothing; a bounds update fitted to the map view's own size still
// needs that view laid out, as with the library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds.getCenter(), true);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(bounds.getCenter(), false);
	}
}
