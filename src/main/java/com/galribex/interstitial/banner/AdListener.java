package com.galribex.interstitial.banner;

/**
 * What a view tells of its ad.
 */
public interface AdListener {

	void onReceivedAd(AdBaseView view);

	/**
	 * AdInstlAdapter answers this by rolling over to the next ration.
	 */
	void onConnectFailed(AdBaseView view, String error);
}
