package com.zentetix.framework.core;

/**
 * Holds the listener a map's owner implements to hear that the map has loaded.
 */
public class MIAMapFragment {

	public interface OnMapListener {
		/**
		 * The map can take markers and camera moves from now on.
		 */
		void onMapLoaded();
	}
}
