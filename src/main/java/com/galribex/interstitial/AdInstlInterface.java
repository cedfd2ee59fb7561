package com.galribex.interstitial;

/**
 * What the app hears of its interstitial.
 */
public interface AdInstlInterface {

	/**
	 * The app sets this on AdInstlManager through setAdViewInterface.
	 */
	void onDisplayAd();

	void onClickAd();

	void onAdDismiss();
}
