package com.zentetix.framework;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.zentetix.framework.core.InterstitialManager;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.core.UIService;

/**
 * The application: loads the settings, follows the visible activity, starts the Facebook SDK
 * (whose application context the components use) and holds the interstitial manager.
 */
public class MIABundle extends Application {

	private InterstitialManager interstitialManager;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new UIService());
		try {
			SettingsManager.getInstance().load(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		FacebookSdk.sdkInitialize(getApplicationContext());
		interstitialManager = new InterstitialManager(this);
	}

	public InterstitialManager getInterstitialManager() {
		return interstitialManager;
	}
}
