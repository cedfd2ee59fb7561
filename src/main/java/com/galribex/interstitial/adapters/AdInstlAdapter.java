/*
 * handle() marks the ration as AdInstlManager's active one and builds the view for its type. Its
 * listener reports to AdInstlManager.reportMgr under the manager's key and the ration's key and
 * type. The platform's banner is laid over the activity by its listener when the ad arrives, with
 * at most one kept in shownView. A failed request in either path calls manager.rollover(), and
 * closing calls AdDismiss().
 */
package com.galribex.interstitial.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.banner.AdBaseView;
import com.galribex.interstitial.banner.AdListener;
import com.galribex.interstitial.banner.InterstitialBannerView;
import com.galribex.interstitial.model.Ration;
import com.jalnotra.adfill.ad.AdInstlBidView;
import com.jalnotra.adfill.ad.KyAdBaseView;
import com.jalnotra.adfill.interfaces.AdViewListener;

/**
 * Shows a ration's ad: the platform's own interstitial (type 28) or the fill interstitial (type
 * 998). A type with no adapter throws, and the caller rolls over to the next ration.
 */
public class AdInstlAdapter {
	public static final int NETWORK_TYPE_ADINSTL = 28;
	public static final int NETWORK_TYPE_ADFILL = 998;

	/**
	 * The one banner this class has put on screen, or null; it is static, so every manager shares
	 * it.
	 */
	private static View shownView = null;

	public static void handle(AdInstlManager manager, Ration ration) {
		// Set before the switch, so a type that throws still leaves this ration active.
		AdInstlManager.activeRation = ration;
		switch (ration.type) {
		case NETWORK_TYPE_ADINSTL:
			new InterstitialBannerView(manager).setAdListener(new BannerListener(manager, ration));
			break;
		case NETWORK_TYPE_ADFILL:
			new AdInstlBidView(manager.activityReference, manager.keyAdView,
					AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST)
					.setOnAdInstlListener(new FillListener(manager, ration));
			break;
		default:
			throw new IllegalArgumentException("no adapter for ration type " + ration.type);
		}
	}

	/** Takes the shown ad off the screen. */
	public static void recyle() {
		// With nothing shown, or a view already detached, this only clears the field.
		if (shownView != null && shownView.getParent() != null) {
			((ViewGroup) shownView.getParent()).removeView(shownView);
		}
		shownView = null;
	}

	/**
	 * The simulator flag is read from the shared config when the listener is built, not when it
	 * reports.
	 */
	private static AdInstlReportManager.ReportParams reportParams(AdInstlManager manager, Ration ration) {
		return new AdInstlReportManager.ReportParams(manager.keyAdView, ration.key, ration.type,
				AdInstlManager.adInstlConfigManager.mSimulator);
	}

	private static final class BannerListener implements AdListener {
		private final AdInstlManager manager;
		private final AdInstlReportManager.ReportParams params;

		BannerListener(AdInstlManager manager, Ration ration) {
			this.manager = manager;
			this.params = reportParams(manager, ration);
		}

		@Override
		public void onReceivedAd(AdBaseView view) {
			final InterstitialBannerView banner = (InterstitialBannerView) view;
			// Removes any earlier banner first, so at most one is on screen, then lays this one
			// over the whole activity.
			recyle();
			shownView = banner;
			manager.activityReference.addContentView(banner, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Each received ad is counted twice over: once by the report manager and once by the
			// banner itself.
			AdInstlManager.reportMgr.countImpression(params);
			banner.reportImpression();
			banner.findChildById(10001).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Counts on touch-down only, so a tap (down then up) counts once. The touch
					// then goes to the banner's own handler, whose answer decides whether the rest
					// of the gesture arrives.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						AdInstlManager.reportMgr.countClick(params);
					}
					return banner.onTouch(v, event);
				}
			});
			banner.findChildById(10005).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Detaches the banner before AdDismiss() runs, so nothing of it remains on
					// screen by then.
					recyle();
					manager.AdDismiss();
				}
			});
		}

		@Override
		public void onConnectFailed(AdBaseView view, String error) {
			// Nothing was added yet, so moving to the next ration needs no cleanup.
			manager.rollover();
		}
	}

	/** The fill interstitial shows itself; its display and its tap, which ends it, are counted. */
	private static final class FillListener implements AdViewListener {
		private final AdInstlManager manager;
		private final AdInstlReportManager.ReportParams params;

		FillListener(AdInstlManager manager, Ration ration) {
			this.manager = manager;
			this.params = reportParams(manager, ration);
		}

		@Override
		public void onAdRecieved(KyAdBaseView adView) {
		}

		@Override
		public void onAdRecieveFailed(KyAdBaseView adView, String error) {
			manager.rollover();
		}

		@Override
		public void onAdDisplayAd(KyAdBaseView adView) {
			AdInstlManager.reportMgr.countImpression(params);
		}

		@Override
		public void onAdClosedAd(KyAdBaseView adView) {
			AdInstlManager.reportMgr.countClick(params);
			manager.AdDismiss();
		}
	}
}
