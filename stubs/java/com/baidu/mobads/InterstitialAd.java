/* Stand-in for the Baidu ad SDK (an ad service that cannot be had here); see adnetworks.StandInScreen. */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

import adnetworks.StandInScreen;

public class InterstitialAd {
	private InterstitialAdListener listener;
	private boolean ready = false;

	public InterstitialAd(Context context) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		StandInScreen.answer(AdView.appSid, () -> {
			ready = true;
			listener.onAdReady();
		}, () -> listener.onAdFailed("no fill"));
	}

	public boolean isAdReady() {
		return ready;
	}

	public void showAd(Activity act) {
		if (ready) {
			ready = false;
			listener.onAdPresent();
			StandInScreen.show(act, "Baidu", () -> listener.onAdDismissed());
		}
	}
}
