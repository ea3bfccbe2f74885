// Stand-in for the ad service's AdListener (com.google.android.gms.ads): the ad service is not
// rebuilt here. Only the members the app calls.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
