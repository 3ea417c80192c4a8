// Stand-in for Google Play services' Marker: a marker the map holds, made from its options.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	/** The stand-in's own: the options its map view draws the marker from. */
	public MarkerOptions getOptions() {
		return options;
	}
}
