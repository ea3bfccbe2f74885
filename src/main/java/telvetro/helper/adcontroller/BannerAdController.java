/*
 * Builds a banner ad view with the ad unit id from a string resource and adds it as the last child
 * of a layout the screen already holds. It requests an ad at once, then relays resume, pause and
 * destroy to that view.
 */
package telvetro.helper.adcontroller;

import abc.toolboxfree.R;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts one banner AdView into a screen's layout and forwards the screen's lifecycle to it.
 */
public class BannerAdController {
	private Activity mAct;
	private AdView adView;

	public BannerAdController(Activity act) {
		mAct = act;
	}

	public void bannerAdInLinearLayout(int layoutId, AdSize adSize) {
		bannerAd(layoutId, adSize);
	}

	public void bannerAdInFrameLayout(int layoutId, AdSize adSize) {
		bannerAd(layoutId, adSize);
	}

	private void bannerAd(int layoutId, AdSize adSize) {
		// Each call makes a new view and points adView at it, so the lifecycle calls reach only
		// the latest banner. The layout id must name a ViewGroup, or the cast throws.
		adView = new AdView(mAct);
		adView.setAdSize(adSize);
		adView.setAdUnitId(mAct.getString(R.string.admob_banner));
		((ViewGroup) mAct.findViewById(layoutId)).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void resumeAd() {
		// resumeAd, pauseAd and destroyAd need a banner made first, since adView is null until
		// then.
		adView.resume();
	}

	public void pauseAd() {
		adView.pause();
	}

	public void destroyAd() {
		adView.destroy();
	}
}
