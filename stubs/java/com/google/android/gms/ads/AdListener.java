/* Stand-in for the AdMob SDK (an ad service that cannot be had here); see adnetworks.StandInScreen. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
