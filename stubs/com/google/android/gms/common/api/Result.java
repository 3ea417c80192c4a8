// Stand-in for Google Play services' Result: the answer to an API call.
package com.google.android.gms.common.api;

public interface Result {

	Status getStatus();
}
