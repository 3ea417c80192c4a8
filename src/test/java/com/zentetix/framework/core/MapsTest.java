/*
 * Robolectric tests of the map components. Pins are read from the map view's first child, where
 * each pin's first child is the tappable marker and its second the annotation text; the camera is
 * read through getMapAsync. The location map test stores rows under 'ds_data' and checks that only
 * rows with coordinates become pins, that the camera centres between them, and that a tap opens
 * the detail controller with the row as extras. The other tests cover a single fixed pin, and pins
 * fed by a data source over a LocalServer that clear after an empty search.
 */
package com.zentetix.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zentetix.framework.Screens;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.objectstore.ObjectStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * Only the annotations test starts a server, so stop must allow null.
	 */
	private LocalServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/**
	 * A null lat or lng is left out of the map entirely, giving a row without a location.
	 */
	private static Map<String, Object> row(String id, Object lat, Object lng) {
		Map<String, Object> row = new HashMap<>();
		row.put("id", id);
		if (lat != null) row.put("lat", lat);
		if (lng != null) row.put("lng", lng);
		return row;
	}

	private static ViewGroup pins(MIAMapView mapView) {
		return (ViewGroup) mapView.getChildAt(0);
	}

	private static void tapPin(MIAMapView mapView, int index) {
		((ViewGroup) pins(mapView).getChildAt(index)).getChildAt(0).performClick();
	}

	private static GoogleMap map(MIAMapView mapView) {
		GoogleMap[] map = new GoogleMap[1];
		// The array is read right after the call, so this relies on the callback having run by the
		// time getMapAsync returns.
		mapView.getMapAsync(googleMap -> map[0] = googleMap);
		return map[0];
	}

	private static void assertTarget(double lat, double lng, GoogleMap map) {
		assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(lng, map.getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void locationMapPinsRowsWithALocationOpensTheTappedRowsDetailAndRecentres() throws Exception {
		// rows as a list screen leaves them: the middle one has no location, the others a string and a number
		SettingsManager.getInstance().load(new JSONObject("{'controllers': ["
				+ "{'instance_id': 'poi', 'android_controller': 'PoiDetail', 'active': 'YES', 'controller_args': {'components': [{'uid': 't', 'name': 'mia.simple_text_component', 'args': {'text': '[id]'}}]}},"
				+ "{'instance_id': 'home', 'android_controller': 'ComponentContainer', 'active': 'YES', 'controller_args': {'components': []}}]}"));
		new ObjectStore(RuntimeEnvironment.getApplication()).store("ds_data",
				Arrays.asList(row("north", "41.5", "2.0"), row("nowhere", null, null), row("south", 41.3, 2.2)));
		ComponentContainer activity = Screens.open("{'components': ["
				+ " {'uid': 'map', 'name': 'map_view', 'args': {'detail_segue_id': 'detail'}},"
				+ " {'uid': 'detail', 'name': 'detail_segue', 'args': {'controller_class': 'PoiDetail'}}, {'uid': 'l', 'name': 'loading_view'}]}");
		MIAMapView mapView = (MIAMapView) Screens.component(activity, "map").getView();
		GoogleMap map = map(mapView);

		assertEquals(2, pins(mapView).getChildCount());
		// The centre lies between the two pins: latitudes 41.5 and 41.3 give 41.4, and longitudes
		// 2.0 and 2.2 give 2.1.
		assertTarget(41.4, 2.1, map);

		// Index 1 is the pin for 'south', because 'nowhere' got no pin.
		tapPin(mapView, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComponentContainer.class.getName(), detail.getComponent().getClassName());
		assertEquals("poi", detail.getStringExtra("instance_id"));
		assertEquals("south", detail.getStringExtra("id"));
		// The detail opens as a child screen, and by then the loading view's dialog has been
		// closed.
		assertTrue(detail.getBooleanExtra("isChild", false));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The detail screen's '[id]' text is filled from the row's extras.
		assertEquals("south", ((TextView) Screens.component(Screens.open(detail), "t").getView()).getText().toString());

		// the camera was moved away; updateRegion brings the pins back, fitted to the laid-out map
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0)), 100, 100, 0));
		// Sent first so that updateRegion runs on a map marked as measurable.
		Screens.component(activity, "map").getDispatcher().dispatchMessageByComponentId("map", new MessageModel("true", null, "canMeasure"));
		Screens.component(activity, "map").getDispatcher().dispatchMessageByComponentId("map", new MessageModel(null, null, "updateRegion"));
		assertTarget(41.4, 2.1, map);
	}

	@Test
	public void simpleMapShowsItsPinWithTheAnnotationOnTap() {
		ComponentContainer activity = Screens.open("{'components': [{'uid': 'shop', 'name': 'mia.simple_map_component',"
				+ " 'args': {'location': {'latitude': 41.38, 'longitude': 2.17, 'annotation': 'Our shop'}}}]}");
		MIAMapView mapView = (MIAMapView) Screens.component(activity, "shop").getView().findViewById(com.zentetix.framework.R.id.map);

		assertEquals(1, pins(mapView).getChildCount());
		assertTarget(41.38, 2.17, map(mapView));
		tapPin(mapView, 0);
		ViewGroup pin = (ViewGroup) pins(mapView).getChildAt(0);
		assertEquals("Our shop", ((TextView) pin.getChildAt(1)).getText().toString());
		// The simple map has no detail segue, so the tap shows the annotation but opens nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void annotationsManagerRelaysItsSourcesPagesToTheMap() throws Exception {
		server = new LocalServer().answer("/pois", 200,
				"{\"data\": [{\"id\": \"a\", \"lat\": 45.0, \"lng\": 9.0}, {\"id\": \"b\", \"lat\": 45.2, \"lng\": 9.4}], \"next\": \"EOF\"}");
		// The data source's endpoint arg is this settings key, not a URL.
		IPConstants.app_settings.put("pois_endpoint", server.url("/pois"));
		ComponentContainer activity = Screens.open("{'components': ["
				+ " {'uid': 'map', 'name': 'map_view'},"
				+ " {'uid': 'ds', 'name': 'data_source', 'args': {'endpoint': 'pois_endpoint'}},"
				+ " {'uid': 'pins', 'name': 'mia.map_annotations_manager', 'args': {'data_source_component_id': 'ds', 'map_view_component_id': 'map'}},"
				+ " {'uid': 'search', 'name': 'search', 'args': {'datasource_filter_param_name': 'q', 'default_filters': {'q': ''}}},"
				+ " {'uid': 'find', 'name': 'mia.uicontrol', 'args': {'ui_view_identifier': 'mia.ui.search_view'}}]}");
		MIAMapView mapView = (MIAMapView) Screens.component(activity, "map").getView();

		LocalServer.await(() -> pins(mapView).getChildCount() == 2);
		assertEquals("/pois", server.path);
		// The midpoint of 45.0 and 45.2 is 45.1, and of 9.0 and 9.4 is 9.2.
		assertTarget(45.1, 9.2, map(mapView));

		// a search that finds nothing leaves no pins
		server.answer("/pois", 200, "{\"data\": [], \"next\": \"EOF\"}");
		EditText field = (EditText) Screens.component(activity, "find").getView().findViewWithTag("search_field");
		field.setText("zzz");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		LocalServer.await(() -> pins(mapView).getChildCount() == 0);
		// The search's filter param name 'q' carries the typed text into the data source request.
		assertEquals("q=zzz", server.query);
	}
}
