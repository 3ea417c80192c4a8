/*
 * Tracks the last resumed activity for callers anywhere in the app: as lifecycle callbacks,
 * onActivityResumed records it and onActivityDestroyed clears it, while getVisibleActivity reads
 * the shared static field.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities and knows the one that is visible (resumed) now.
 */
public class UIService implements Application.ActivityLifecycleCallbacks {

	private static WeakReference<Activity> visibleActivity = new WeakReference<>(null);

	public static Activity getVisibleActivity() {
		return visibleActivity.get();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		visibleActivity = new WeakReference<>(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Compared by identity, so destroying some other activity leaves the record alone; a
		// paused or stopped activity stays recorded.
		if (visibleActivity.get() == activity) {
			visibleActivity = new WeakReference<>(null);
		}
	}

	@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
	@Override public void onActivityStarted(Activity activity) { }
	@Override public void onActivityStopped(Activity activity) { }
	@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
	@Override public void onActivityPaused(Activity activity) { }
}
