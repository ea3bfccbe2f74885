// Stand-in for the ad service's banner AdView (com.google.android.gms.ads): the ad service is not
// rebuilt here. It is an empty view that never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	/** With no ad to show, the view takes no room. */
	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	/**
	 * Ignored here; the ad library requires a size before loadAd.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** No ad is ever served, so the view stays empty. */
	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
