package com.zentetix.framework.core;

import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.LatLng;

/**
 * One pin of a MIAMapView: where it goes, its image, its label and the data row it stands for.
 */
public class MIAMapViewItem {

	private LatLng location;
	private BitmapDrawable markerIcon;
	private String text;
	private int list_position;

	public MIAMapViewItem(LatLng location, BitmapDrawable markerIcon) {
		this.location = location;
		this.markerIcon = markerIcon;
	}

	public LatLng getLocation() {
		return location;
	}

	public BitmapDrawable getMarkerIcon() {
		return markerIcon;
	}

	public void setMarkerIcon(BitmapDrawable markerIcon) {
		this.markerIcon = markerIcon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getList_position() {
		return list_position;
	}

	public void setList_position(int list_position) {
		this.list_position = list_position;
	}
}
