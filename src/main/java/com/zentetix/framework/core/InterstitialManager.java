package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the app's interstitial: the controller named by the app setting
 * "app_interstitial_instance_id", opened once over the first screen that resumes. Every screen
 * pops on resume; after the first pop there is nothing left to show.
 */
public class InterstitialManager {

	private Context context;
	private boolean popped = false;

	public InterstitialManager(Context context) {
		this.context = context;
	}

	public void pop() {
		if (popped) return;
		popped = true;

		// Screens pop from their onResume, after the activity became the visible one.
		Activity activity = UIService.getVisibleActivity();
		Intent intent = NavigationFactory.getInstance().getIntentByInstance(context, IPConstants.getKeySafely("app_interstitial_instance_id"));
		if (activity != null && intent != null)
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity, intent);
	}
}
