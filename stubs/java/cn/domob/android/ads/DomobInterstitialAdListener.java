/* Stand-in for the Domob ad SDK (an ad service that cannot be had here); see adnetworks.StandInScreen. */
package cn.domob.android.ads;

public interface DomobInterstitialAdListener {
	void onInterstitialAdClicked(DomobInterstitialAd ad);

	void onInterstitialAdDismiss();

	void onInterstitialAdFailed(DomobAdManager.ErrorCode code);

	void onInterstitialAdLeaveApplication();

	void onInterstitialAdPresent();

	void onInterstitialAdReady();

	void onLandingPageClose();

	void onLandingPageOpen();
}
