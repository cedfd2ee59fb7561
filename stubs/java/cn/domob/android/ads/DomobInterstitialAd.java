/* Stand-in for the Domob ad SDK (an ad service that cannot be had here); see adnetworks.StandInScreen. */
package cn.domob.android.ads;

import android.app.Activity;

import adnetworks.StandInScreen;

/**
 * Unlike the Domob SDK, no ad is fetched: StandInScreen answers each load, and the constructor
 * keeps only the publisher ID.
 */
public class DomobInterstitialAd {
	private final String publisherId;
	private DomobInterstitialAdListener listener;
	private boolean ready = false;

	public DomobInterstitialAd(Activity act, String publisherId, String placementId, String adSize) {
		this.publisherId = publisherId;
	}

	public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadInterstitialAd() {
		StandInScreen.answer(publisherId, () -> {
			ready = true;
			listener.onInterstitialAdReady();
		}, () -> listener.onInterstitialAdFailed(DomobAdManager.ErrorCode.NO_FILL));
	}

	public boolean isInterstitialAdReady() {
		return ready;
	}

	public void showInterstitialAd(Activity act) {
		if (ready) {
			ready = false;
			listener.onInterstitialAdPresent();
			StandInScreen.show(act, "Domob", () -> listener.onInterstitialAdDismiss());
		}
	}
}
