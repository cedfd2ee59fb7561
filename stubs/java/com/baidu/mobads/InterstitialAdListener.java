/* Stand-in for the Baidu ad SDK (an ad service that cannot be had here); see adnetworks.StandInScreen. */
package com.baidu.mobads;

public interface InterstitialAdListener {
	void onAdClick(InterstitialAd ad);

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();

	void onAdReady();
}
