package com.talmedor.ane.extensions.ads;

/**
 * An interstitial ad as the Ads plugin drives it; its network adapters report back through
 * onReady, onDismissed and onFailed.
 */
public interface IInterstitial {

	void show();

	void load();

	/**
	 * ads_interstitial_is_ready passes this result straight to ActionScript.
	 */
	boolean isReady();

	void onReady();

	void onDismissed();

	void onFailed();
}
