package com.zentetix.framework.logger;

import android.util.Log;

/**
 * Writes framework log lines to logcat under the "Zentetix" tag.
 */
public class Logger {

	private static final String TAG = "Zentetix";

	public static void onChannel(Channel channel, String message) {
		if (channel == Channel.DEBUG) {
			Log.d(TAG, String.valueOf(message));
		}
	}
}
