// Stand-in for Google Play services' GoogleMap: keeps the markers it is given, the camera target and
// the listeners. A tap on a marker's pin reaches the marker click listener; when that does not take
// it, the marker's info window (the adapter's view, else its title) shows under the pin.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Holds only a camera target, not the library's zoom, tilt and bearing, and leaves all drawing to
 * its MapView.
 */
public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0));
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.drawMarkers(markers);
		return marker;
	}

	public void clear() {
		markers.clear();
		view.drawMarkers(markers);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.needsMapSize && (view.getWidth() == 0 || view.getHeight() == 0)) {
			throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
		}
		cameraPosition = new CameraPosition(update.target);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Like the library, refuses without a location permission. The stand-in draws no location dot. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	void markerTapped(Marker marker) {
		// After a tap the listener does not take, the library also moves the camera to the marker;
		// here the camera stays put.
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		String title = marker.getOptions().getTitle();
		if (window == null && title != null && title.length() > 0) {
			TextView label = new TextView(view.getContext());
			label.setText(title);
			window = label;
		}
		view.showInfoWindow(markers.indexOf(marker), window);
	}

	void mapTapped() {
		if (onMapClickListener != null) {
			// Passes the camera target, where the library passes the tapped spot.
			onMapClickListener.onMapClick(cameraPosition.target);
		}
	}
}
