// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the watch
// and Play services cannot be had here. Only the members the app and the stand-in use.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
