package com.galribex;

/**
 * What the app hears of its banner.
 */
public interface AdViewInterface {

	/**
	 * AdViewLayout calls these only once an interface has been set.
	 */
	void onClickAd();

	void onDisplayAd();

	void onClosedAd();
}
