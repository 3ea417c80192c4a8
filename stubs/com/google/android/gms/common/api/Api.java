// Stand-in for Google Play services' Api: names a service a GoogleApiClient is built for. The
// stand-in's client serves location only, so an Api holds nothing.
package com.google.android.gms.common.api;

public final class Api {
}
