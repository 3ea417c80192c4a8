package com.zentetix.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIABaseComponentContainer;
import com.zentetix.framework.core.ComponentContainer;

import java.time.Duration;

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

	/** The screen's component container, as ComponentContainer places it. */
	public static MIABaseComponentContainer container(ComponentContainer activity) {
		return (MIABaseComponentContainer) activity.getSupportFragmentManager().findFragmentById(R.id.component_container);
	}

	public static MIABaseComponent component(ComponentContainer activity, String uid) {
		return (MIABaseComponent) container(activity).getChildFragmentManager().findFragmentByTag(uid);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The RecyclerView of the list component uid. */
	public static RecyclerView list(ComponentContainer activity, String uid) {
		return find(component(activity, uid).getView(), RecyclerView.class);
	}

	/** The first view of this type in the tree under view. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Lays the list (and its pull layout) out on 480x800 px and lets animations and scrolls run to their end. */
	public static void settle(RecyclerView list) {
		View pull = (View) list.getParent();
		for (int i = 0; i < 60; i++) {
			pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			pull.layout(0, 0, 480, 800);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
