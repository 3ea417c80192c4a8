// Stand-in for Google Play services' Status: a status code and, when the user can fix the cause, the
// screen that fixes it. startResolutionForResult opens that screen for a result.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public final class Status implements Result {

	private final int statusCode;
	private final Intent resolution;

	public Status(int statusCode) {
		this(statusCode, null);
	}

	public Status(int statusCode, Intent resolution) {
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	/** Does nothing when there is no resolution, as the library. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution != null) {
			try {
				activity.startActivityForResult(resolution, requestCode);
			} catch (ActivityNotFoundException e) {
				throw new IntentSender.SendIntentException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + ", resolution=" + resolution + "}";
	}
}
