/*
 * Shows a LazyImageView styled by the base component, handles no messages, and reports readiness
 * once its view exists.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.core.LazyImageView;

public class MIASimpleImageComponent extends MIABaseComponent {

	public MIASimpleImageComponent() {
		super();
	}

	@Override
	public boolean hasUI() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The view is built in code rather than inflated from a layout, and nothing here loads an
		// image into it.
		LazyImageView image = new LazyImageView(getContext());

		styleComponent(image);
		return image;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.componentIsReady();
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
								   Object message) {
		return null;
	}

	@Override
	public void onComponentsReady() {

	}
}
