// Stand-in for the ad service's InterstitialAd (com.google.android.gms.ads): the ad service is not
// rebuilt here. It never serves an ad: every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private final AdListener[] listener = new AdListener[1];

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener[0] = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.failLater(listener);
	}

	/**
	 * Empty; the library shows a loaded ad full screen.
	 */
	public void show() {
	}
}
