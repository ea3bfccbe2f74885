// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): the
// watch and Play services cannot be had here. The stand-in's services are always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
