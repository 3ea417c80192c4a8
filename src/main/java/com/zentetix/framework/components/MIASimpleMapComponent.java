/*
 * Shows a map with one pin built from the component's args.location object. Its "latitude" and
 * "longitude" place the pin and its "annotation" becomes the pin text. The view is inflated from a
 * layout, then the map view is created and initialised with the single-item list. The component
 * reports ready after the view is created and ignores all messages.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.zentetix.framework.R;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.MIAMapView;
import com.zentetix.framework.core.MIAMapViewItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class MIASimpleMapComponent extends MIABaseComponent {

	public MIASimpleMapComponent() {
		super();
	}

	@Override
	public boolean hasUI() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.miasimplemaplayout, container,
				false);
		MIAMapView mapView = (MIAMapView) view.findViewById(R.id.map);

		JSONObject location = this.getComponent().optJSONObject("args")
				.optJSONObject("location");
		ArrayList<MIAMapViewItem> positions = new ArrayList<MIAMapViewItem>();
		double lat = 0;
		double lng = 0;

		// A coordinate that is missing or not stored as a Double makes get or the cast throw,
		// leaving it at 0; for example, a latitude of 40 stored as an Integer yields 0.
		try {

			lat = (Double) location.get("latitude");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			lng = (Double) location.get("longitude");
		} catch (Exception e) {
			e.printStackTrace();
		}

		LatLng position = new LatLng(lat, lng);

		// The pin image is the map_pin drawable scaled by a factor of 1 and cast to
		// BitmapDrawable.
		MIAMapViewItem pin = new MIAMapViewItem(
				position,
				(BitmapDrawable) BitmapLoader.getScaledImageDrawable(
						R.drawable.map_pin, 1, this.getActivity()));
		pin.setText(location.optString("annotation"));
		positions.add(pin);

		LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// createMapView runs before initMapView, and only initMapView receives the pin list.
		mapView.createMapView(this.getActivity(), null);
		mapView.initMapView(this.getActivity(), null, null, layoutInflater,
				null, positions, true);

		styleComponent(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.componentIsReady();
	}

	@Override
	public void onComponentsReady() {

	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
								   Object message) {
		return null;
	}
}
