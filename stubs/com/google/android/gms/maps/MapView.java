// Stand-in for Google Play services' MapView, which draws with the device's Play services app. This
// one has its map at once: getMapAsync calls back straight away. It lists the map's markers as pins
// (the marker's image) one under another; tapping a pin goes to the map's marker listener, tapping
// the view elsewhere to its map click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {

	private final LinearLayout pins;
	private GoogleMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pins = new LinearLayout(context);
		pins.setOrientation(LinearLayout.VERTICAL);
		addView(pins, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map != null) {
					map.mapTapped();
				}
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		map = new GoogleMap(this);
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}

	void drawMarkers(List<Marker> markers) {
		pins.removeAllViews();
		for (final Marker marker : markers) {
			LinearLayout pin = new LinearLayout(getContext());
			pin.setOrientation(LinearLayout.VERTICAL);
			ImageView image = new ImageView(getContext());
			if (marker.getOptions().getIcon() != null) {
				image.setImageBitmap(marker.getOptions().getIcon().getBitmap());
			}
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					map.markerTapped(marker);
				}
			});
			pin.addView(image);
			pins.addView(pin);
		}
	}

	/** One info window at a time: the others close. */
	void showInfoWindow(int index, View window) {
		for (int i = 0; i < pins.getChildCount(); i++) {
			LinearLayout pin = (LinearLayout) pins.getChildAt(i);
			while (pin.getChildCount() > 1) {
				pin.removeViewAt(1);
			}
			if (i == index && window != null) {
				pin.addView(window);
			}
		}
	}
}
