/*
 * One process-wide holder of shared services, created on the first getInstance call; later calls
 * ignore their context.
 */
package com.zentetix.framework.services;

import android.content.Context;

/**
 * Hands out the app's shared services.
 */
public class MIAServiceLocator {

	private static MIAServiceLocator instance;

	private MIAOfflineCacheService offlineCacheService;

	private MIAServiceLocator(Context context) {
		// Passes the application context, not the caller's, since the service outlives any one
		// screen.
		offlineCacheService = new MIAOfflineCacheService(context.getApplicationContext());
	}

	public static synchronized MIAServiceLocator getInstance(Context context) {
		if (instance == null) {
			instance = new MIAServiceLocator(context);
		}
		return instance;
	}

	public MIAOfflineCacheService getMIAOfflineCacheService() {
		return offlineCacheService;
	}
}
