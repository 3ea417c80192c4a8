package com.zentetix.framework.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position as its location providers last knew it.
 */
public class LocationUtils {

	/**
	 * Latitude and longitude of the newest fix among the enabled providers; 0, 0 when there is
	 * none or the location permission is missing.
	 */
	public static double[] getGPS(Context context) {
		double[] gps = new double[]{0, 0};
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (newest != null) {
			gps[0] = newest.getLatitude();
			gps[1] = newest.getLongitude();
		}
		return gps;
	}
}
