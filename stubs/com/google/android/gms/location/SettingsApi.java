// Stand-in for Google Play services' SettingsApi, answered from the device's LocationManager: a
// high-accuracy request needs the GPS provider on, any other the GPS or network provider. When it
// is off but the device has it, the status opens the location settings screen to turn it on.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

	SettingsApi() {
	}

	public PendingResult<Status> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		boolean highAccuracy = false;
		for (LocationRequest locationRequest : request.requests) {
			highAccuracy |= locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
		}
		String[] providers = highAccuracy ? new String[]{LocationManager.GPS_PROVIDER}
				: new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		boolean present = false;
		for (String provider : providers) {
			if (locationManager.isProviderEnabled(provider)) {
				return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
			}
			present |= locationManager.getAllProviders().contains(provider);
		}
		if (present) {
			return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
		}
		return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE));
	}
}
