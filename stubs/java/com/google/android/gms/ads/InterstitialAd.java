/* Stand-in for the AdMob SDK (an ad service that cannot be had here); see adnetworks.StandInScreen. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

import adnetworks.StandInScreen;

/**
 * Ignores the AdRequest and lets StandInScreen decide each load; a refusal always reports 3,
 * AdMob's no-fill code.
 */
public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		StandInScreen.answer(adUnitId, () -> {
			loaded = true;
			listener.onAdLoaded();
		}, () -> listener.onAdFailedToLoad(3));
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			StandInScreen.show((Activity) context, "AdMob", () -> listener.onAdClosed());
		}
	}
}
