/*
 * Checks once that the device's location settings satisfy a high-accuracy request, and asks the
 * user to change them if not. onCreate marks the component ready. onComponentsReady builds and
 * connects a Google Play services client and prepares the request. onConnected submits a settings
 * check with that request, and onResult decides from the status. When a resolution is possible, a
 * system dialog is started under REQUEST_CHECK_SETTINGS, and onActivityResult reports its outcome
 * as a toast. The request is used only for this check; the code shown never asks for location
 * updates.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

public class MIALocationServices extends MIABaseComponent implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, ResultCallback{


	/**
	 * Created in onComponentsReady; onConnected uses it for the settings check.
	 */
	private GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;
	/**
	 * Request code that ties the settings dialog's result back to onActivityResult.
	 */
	private final int REQUEST_CHECK_SETTINGS = 105;  
	
	
	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps this fragment instance, and so its client, across activity recreation.
		setRetainInstance(true);
		componentIsReady();
	}

	@Override
	public void onComponentsReady() {
		
		googleApiClient = new GoogleApiClient.Builder(getContext())
		.addApi(LocationServices.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).build();
		googleApiClient.connect();
		
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Values are in milliseconds: 30 * 1000 = 30000 ms normal interval, 5000 ms fastest.
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Logger.onChannel(Channel.DEBUG, "# Location : onConnected");
		 LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		 builder.setAlwaysShow(true);

		 PendingResult result =
		 LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
		 // The check result is delivered to this class's onResult.
		 result.setResultCallback(this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Suspension and failure are only logged; no reconnect or retry is attempted.
		Logger.onChannel(Channel.DEBUG, "# Location : onConnectionSuspended : "+cause);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Logger.onChannel(Channel.DEBUG, "# Location : onConnectionFailed : "+connectionResult.getErrorMessage());
	}

	@Override
	public void onResult(@NonNull Result result) {
		Logger.onChannel(Channel.DEBUG, "# Location : onResult : "+result.getStatus());
		
		final Status status = result.getStatus();

		// SUCCESS needs no action, and status codes not listed here are ignored.
		switch (status.getStatusCode()) {
		case LocationSettingsStatusCodes.SUCCESS:
			Logger.onChannel(Channel.DEBUG, "# Location : NO need to show the dialog");
			break;
		case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
			// Location settings are not satisfied. Show the user a dialog!
			Logger.onChannel(Channel.DEBUG, "# Location : Location settings are not satisfied. Show the user a dialog");
			try {
				Logger. onChannel(Channel.DEBUG, "# Location : Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult()");
				
	    		// Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
				status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
				
			} catch (IntentSender.SendIntentException e) {
				// Ignore the error.
				Logger.onChannel(Channel.DEBUG, "# Location : failed to show");
			}
			break;
		// The settings cannot be fixed from here, so no dialog is shown.
		case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
			// Location settings are not satisfied. However, we have no way to fix the
			// settings so we won't show the dialog.
			Logger.onChannel(Channel.DEBUG, "# Location : Location settings are unavailable so not possible to show any dialog now");
			break;
		}
	
	}
	
	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {

		MessageModel request = new MessageModel();

		if (message instanceof MessageModel) {

			request = (MessageModel) message;
		}
			String trigger_event = request.getTrigger_event();
			// No trigger has any effect; every message returns null.
			if (trigger_event.equalsIgnoreCase("dummy")) {
				
			}

		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case REQUEST_CHECK_SETTINGS:
				// RESULT_OK means the user accepted the settings change in the dialog.
				if (resultCode == Activity.RESULT_OK){
					Toast.makeText(FacebookSdk.getApplicationContext(), "GPS enabled", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(FacebookSdk.getApplicationContext(), "GPS is not enabled", Toast.LENGTH_LONG).show();
				}
				break;

		}
	}
}
