package com.jalnotra.adfill.interfaces;

import com.jalnotra.adfill.ad.KyAdBaseView;

/**
 * The banner's and the interstitial's lifecycle: received, failed, displayed, closed.
 */
public interface AdViewListener {

	void onAdRecieved(KyAdBaseView adView);

	void onAdRecieveFailed(KyAdBaseView adView, String error);

	void onAdDisplayAd(KyAdBaseView adView);

	void onAdClosedAd(KyAdBaseView adView);
}
