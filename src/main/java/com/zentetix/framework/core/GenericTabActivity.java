package com.zentetix.framework.core;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The controller activity of tab-bar navigation (android_controller "GenericTabActivity"). It
 * shows its controller as ComponentContainer does; while it lives, screens opened from its tabs
 * are started from it.
 */
public class GenericTabActivity extends ComponentContainer {

	private static WeakReference<Activity> activity = new WeakReference<>(null);

	public static Activity getActivity() {
		return activity.get();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = new WeakReference<Activity>(this);
	}

	@Override
	protected void onDestroy() {
		if (activity.get() == this) {
			activity = new WeakReference<>(null);
		}
		super.onDestroy();
	}
}
