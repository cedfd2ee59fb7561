/*
 * Wraps one fill banner built for the given key, asking for test ads only when the banner SDK's
 * run mode is TEST. Three callbacks are forwarded to the app's AdViewInterface: received becomes
 * onDisplayAd, closed becomes onClosedAd and clicked becomes onClickAd. Failure and the other
 * callbacks are dropped, so a failed request tells the app nothing.
 */
package com.galribex;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.jalnotra.adfill.ad.AdViewBIDView;
import com.jalnotra.adfill.ad.KyAdBaseView;
import com.jalnotra.adfill.interfaces.AdViewListener;
import com.jalnotra.adfill.interfaces.OnAdListener;

/**
 * The app's banner for its key: it holds the fill banner and tells the app when an ad is shown,
 * clicked or closed.
 */
public class AdViewLayout extends RelativeLayout {

	/**
	 * Null until setAdViewInterface is called; every forward checks it, so callbacks that arrive
	 * before then are lost.
	 */
	private AdViewInterface mInterface = null;

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		AdViewBIDView banner = new AdViewBIDView(activity, key, AdViewBIDView.BANNER_AUTO,
				AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST);
		banner.setOnAdViewListener(new AdViewListener() {
			@Override
			public void onAdRecieved(KyAdBaseView adView) {
				if (mInterface != null)
					mInterface.onDisplayAd();
			}

			@Override
			public void onAdRecieveFailed(KyAdBaseView adView, String error) {
			}

			@Override
			public void onAdDisplayAd(KyAdBaseView adView) {
			}

			@Override
			public void onAdClosedAd(KyAdBaseView adView) {
				if (mInterface != null)
					mInterface.onClosedAd();
			}
		});
		banner.setOnAdListener(new OnAdListener() {
			@Override
			public void onAdClicked(KyAdBaseView adView) {
				if (mInterface != null)
					mInterface.onClickAd();
			}

			@Override
			public void onConnectFailed(KyAdBaseView adView, String error) {
			}

			@Override
			public void onReceivedAd(KyAdBaseView adView) {
			}
		});
		addView(banner);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		mInterface = adViewInterface;
	}
}
