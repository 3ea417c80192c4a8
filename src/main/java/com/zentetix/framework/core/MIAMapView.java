package com.zentetix.framework.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zentetix.framework.components.policies.MIABaseBindingLocation;
import com.zentetix.framework.components.policies.MIABaseMarkerViewBinder;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * A map showing one pin per MIAMapViewItem. A tap on a pin opens the intent the OnLoadMarkerView
 * gives for its row; without one, the pin's window shows (the listener's view, else its label).
 */
public class MIAMapView extends MapView implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter {

	/** Space kept between the pins and the map's edges when fitting the region, in dp. */
	private static final int REGION_PADDING = 40;

	public interface OnMapListener {
		/** A tap on the map outside the pins. */
		void onClickListener();
	}

	public interface OnLoadMarkerView {
		/** The window over the pin of row position, or null for the default. */
		View getMarkerView(int position, Marker marker);

		/** What a tap on the pin of row position opens, or null for its window. */
		Intent getMarkerIntent(int position);
	}

	private Activity activity;
	private GoogleMap map;
	private MIAMapFragment.OnMapListener onMapLoadedListener;
	private OnMapListener onMapListener;
	private OnLoadMarkerView onLoadMarkerView;
	private ArrayList<MIAMapViewItem> positions = new ArrayList<MIAMapViewItem>();
	private HashMap<Marker, MIAMapViewItem> markers = new HashMap<Marker, MIAMapViewItem>();
	private boolean showUserLocation = false;
	private boolean canMeasure = false;
	private boolean hasCustomDrawable = false;

	public MIAMapView(Context context) {
		super(context);
	}

	public MIAMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts the map. listener (may be null) hears when it has loaded.
	 */
	public void createMapView(Activity activity, MIAMapFragment.OnMapListener listener) {
		this.activity = activity;
		this.onMapLoadedListener = listener;
		onCreate(null);
		getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setOnMarkerClickListener(this);
		map.setInfoWindowAdapter(this);
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				if (onMapListener != null) {
					onMapListener.onClickListener();
				}
			}
		});
		drawMarkers();
		if (onMapLoadedListener != null) {
			onMapLoadedListener.onMapLoaded();
		}
	}

	public void setOnMapListener(OnMapListener onMapListener) {
		this.onMapListener = onMapListener;
	}

	public void setOnLoadMarkerView(OnLoadMarkerView onLoadMarkerView) {
		this.onLoadMarkerView = onLoadMarkerView;
	}

	/**
	 * With true the region is fitted to this view's own size, which needs the view laid out;
	 * otherwise it is fitted to the screen.
	 */
	public void setCanMeasure(boolean canMeasure) {
		this.canMeasure = canMeasure;
	}

	/**
	 * With true the pins' images are the app's own and sit centred on their spot; the default pin
	 * stands on it with its tip.
	 */
	public void setHasCustomDrawable(boolean hasCustomDrawable) {
		this.hasCustomDrawable = hasCustomDrawable;
	}

	/**
	 * Replaces the pins with positions and fits the map to them; the items already carry what
	 * locationBinder found in ds_data, and the pins' windows come from the OnLoadMarkerView, so
	 * neither those nor layoutInflater and markerViewBinder are read here. The user's own position
	 * shows when asked for and the location permission is granted.
	 */
	public void initMapView(Activity activity, MIABaseBindingLocation locationBinder, JSONArray ds_data, LayoutInflater layoutInflater,
			MIABaseMarkerViewBinder markerViewBinder, ArrayList<MIAMapViewItem> positions, boolean showUserLocation) {
		this.activity = activity;
		this.positions = positions;
		this.showUserLocation = showUserLocation;
		drawMarkers();
	}

	private void drawMarkers() {
		if (map == null) {
			return;
		}
		map.clear();
		markers.clear();
		for (MIAMapViewItem item : positions) {
			MarkerOptions options = new MarkerOptions().position(item.getLocation()).title(item.getText());
			if (item.getMarkerIcon() != null) {
				options.icon(BitmapDescriptorFactory.fromBitmap(item.getMarkerIcon().getBitmap()));
			}
			if (hasCustomDrawable) {
				options.anchor(0.5f, 0.5f);
			}
			markers.put(map.addMarker(options), item);
		}
		map.setMyLocationEnabled(showUserLocation
				&& (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
		centerOnRegion();
	}

	/**
	 * Moves the camera back over all the pins.
	 */
	public void centerOnRegion() {
		if (map == null || positions.isEmpty()) {
			return;
		}
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (MIAMapViewItem item : positions) {
			bounds.include(item.getLocation());
		}
		int padding = (int) (REGION_PADDING * getResources().getDisplayMetrics().density);
		if (canMeasure) {
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
		} else {
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.getDisplayWidth(activity), Utils.getDisplayHeight(activity), padding));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		MIAMapViewItem item = markers.get(marker);
		if (item != null && onLoadMarkerView != null) {
			Intent intent = onLoadMarkerView.getMarkerIntent(item.getList_position());
			if (intent != null) {
				NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity, intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		MIAMapViewItem item = markers.get(marker);
		if (item != null && onLoadMarkerView != null) {
			return onLoadMarkerView.getMarkerView(item.getList_position(), marker);
		}
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
