/*
 * Drives the location_services and url_scheme components through Robolectric screens and checks
 * what they do with GPS state, location permissions and last known fixes. Each test sets up the
 * shadow location manager's providers and fixes before Screens.open builds the screen. Results are
 * fed back and read through the activity shadow: settings results, permission answers and toasts.
 * A getIntent message dispatched to the maps component returns the Intent whose data string holds
 * the directions URL.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.zentetix.framework.Screens;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {

	/**
	 * Looks the shadow up on every call, so each test reaches the LocationManager of the
	 * application Robolectric created for it.
	 */
	private static ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * One component with uid gps. The JSON uses single quotes, which org.json's parser accepts.
	 */
	private static final String LOCATION_SERVICES = "{'components': [{'uid': 'gps', 'name': 'mia.location_services'}]}";

	/**
	 * With GPS off, the screen starts the location settings for a result. RESULT_OK then gives one
	 * toast, and RESULT_CANCELED gives the other.
	 */
	@Test
	public void locationServicesAsksToTurnGpsOnAndToastsTheOutcome() {
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ComponentContainer activity = Screens.open(LOCATION_SERVICES);

		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals("GPS enabled", ShadowToast.getTextOfLatestToast());

		// the user comes back without turning it on
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals("GPS is not enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationServicesLeavesTheUserAloneWhenGpsIsOn() {
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ComponentContainer activity = Screens.open(LOCATION_SERVICES);
		// A null here means no settings screen was started for a result.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	/**
	 * Builds a fix whose time lets the newer of two providers' last known locations be told apart.
	 */
	private static Location fix(String provider, double lat, double lng, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		return location;
	}

	/**
	 * Sends getIntent with destination 41.40, 2.19 to the maps component and returns whatever the
	 * dispatcher answers: an Intent, or null when no directions can be made.
	 */
	private static Object directions(ComponentContainer activity) throws Exception {
		MessageModel getIntent = new MessageModel(null, new JSONObject("{'lat': '41.40', 'lng': '2.19'}"), "getIntent");
		return Screens.component(activity, "maps").getDispatcher().dispatchMessageByComponentId("maps", getIntent);
	}

	/**
	 * app_scheme is 'map'. The last test shows that a url_scheme component without args gives no
	 * directions.
	 */
	private static final String URL_SCHEME = "{'components': [{'uid': 'maps', 'name': 'mia.url_scheme', 'args': {'app_scheme': 'map'}}]}";

	@Test
	public void urlSchemeAsksForLocationAndGivesDirectionsFromTheNewestFix() throws Exception {
		locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The GPS fix has time 1000 and the network fix has time 2000. The network fix is newer,
		// so its 41.38,2.17 must appear as the start address in the URL asserted below.
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 10, 10, 1000));
		locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 41.38, 2.17, 2000));
		ComponentContainer activity = Screens.open(URL_SCHEME);

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Two permissions are requested together. The last test grants the same pair as fine and
		// coarse location.
		assertEquals(2, request.requestedPermissions.length);
		// The grant is put on the application shadow before the callback runs, so later permission
		// checks see it as well.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		Intent intent = (Intent) directions(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// daddr is the destination sent by directions, and saddr is the newer network fix chosen
		// above.
		assertEquals("http://maps.google.com/maps?daddr=41.40,2.19&saddr=41.38,2.17", intent.getDataString());
	}

	@Test
	public void urlSchemeGivesNoDirectionsWhenLocationIsDeniedAndAsksNothingWhenGranted() throws Exception {
		ComponentContainer activity = Screens.open(URL_SCHEME);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// an interrupted request comes back empty
		activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		// The empty answer counts as not granted, so the maps component returns no Intent.
		assertNull(directions(activity));

		// granted before: no request, and without a fix the directions start wherever the user is
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ComponentContainer granted = Screens.open(URL_SCHEME);
		// With both permissions already held, opening the screen requests nothing.
		assertNull(shadowOf(granted).getLastRequestedPermission());
		// With no fix at all, the URL carries only daddr.
		assertEquals("http://maps.google.com/maps?daddr=41.40,2.19", ((Intent) directions(granted)).getDataString());
		// without args there is no scheme, so no directions
		assertNull(directions(Screens.open("{'components': [{'uid': 'maps', 'name': 'mia.url_scheme'}]}")));
	}
}
