package com.zentetix.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.core.ComponentContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens screens the way the app does, for tests.
 */
public class Screens {

	/**
	 * A ComponentContainer built from this configuration, created, resumed and idle.
	 */
	public static ComponentContainer open(String configurationJson) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("controller_args", configurationJson);
		return open(intent);
	}

	public static ComponentContainer open(Intent intent) {
		ComponentContainer activity = Robolectric.buildActivity(ComponentContainer.class, intent).setup().get();
		idle();
		return activity;
	}

	public static MIABaseComponent component(ComponentContainer activity, String uid) {
		return (MIABaseComponent) activity.getContainer().getChildFragmentManager().findFragmentByTag(uid);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
