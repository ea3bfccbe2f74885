// Stand-in for the ad service's AdSize (com.google.android.gms.ads): the ad service is not
// rebuilt here. Only the members the app calls.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
