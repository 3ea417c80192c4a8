// Stand-in for Google Play services' ConnectionResult: why a client could not connect. The stand-in
// keeps only the message.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {

	public static final int SERVICE_MISSING = 1;

	private final String errorMessage;

	public ConnectionResult(int errorCode, PendingIntent resolution, String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
