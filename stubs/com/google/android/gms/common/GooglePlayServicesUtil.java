// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): the
// watch and Play services cannot be had here. The stand-in's services are available unless a run
// or a test says otherwise with setAvailability.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	private static volatile int availability = ConnectionResult.SUCCESS;

	/**
	 * Ignores the device, unlike Play services, returning setAvailability's value.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return availability;
	}

	/** SUCCESS, or another ConnectionResult code such as SERVICE_MISSING. */
	public static void setAvailability(int result) {
		availability = result;
	}
}
