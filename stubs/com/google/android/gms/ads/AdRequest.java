// Stand-in for the ad service's AdRequest (com.google.android.gms.ads): the ad service is not
// rebuilt here. Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {
	/** The error code every load of this stand-in ends with: no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		/**
		 * Id ignored; the ad library marks that device for test ads.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** Every load fails: the listener hears it on the main looper, so one set after loadAd hears it too. */
	static void failLater(final AdListener[] listener) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener[0] != null) listener[0].onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}
}
