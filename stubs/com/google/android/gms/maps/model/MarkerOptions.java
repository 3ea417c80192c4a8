// Stand-in for Google Play services' MarkerOptions: title and image of a marker to add. The
// stand-in's map view lists its pins rather than placing them, so position and anchor are taken
// and not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private String title;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
