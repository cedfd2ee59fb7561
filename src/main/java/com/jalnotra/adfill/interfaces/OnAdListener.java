package com.jalnotra.adfill.interfaces;

import com.jalnotra.adfill.ad.KyAdBaseView;

/**
 * What a fill ad view tells its app.
 */
public interface OnAdListener {

	void onAdClicked(KyAdBaseView adView);

	void onConnectFailed(KyAdBaseView adView, String error);

	void onReceivedAd(KyAdBaseView adView);
}
