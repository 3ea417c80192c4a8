// Stand-in for Google Play services' LocationRequest: how precise and how often location updates are
// wanted. The stand-in only checks settings against it, which the priority decides, so the
// intervals are taken and not kept.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int priority = 102;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public int getPriority() {
		return priority;
	}
}
