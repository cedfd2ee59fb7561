package com.talmedor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.galribex.DownloadService;
import com.galribex.interstitial.AdInstlInterface;
import com.galribex.interstitial.AdInstlManager;
import com.jalnotra.adfill.ad.AdViewBIDView;
import com.jalnotra.adfill.ad.KyAdBaseView;
import com.jalnotra.adfill.interfaces.AdViewListener;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad library's example: an app's activity that embeds the library's interstitial for the app
 * key -Dkey (lib_key by default) and the fill banner, taps each ad and closes it, and prints what
 * the listeners received, what was started and what the stand-in ad server recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryExample {

	@Test
	public void run() throws Exception {
		AdServer.start();
		Activity activity = AirApp.newDeviceActivity();
		AdInstlManager manager = new AdInstlManager(activity, System.getProperty("key", "lib_key"));
		manager.setAdViewInterface(new AdInstlInterface() {
			public void onDisplayAd() {
				System.out.println("listener: onDisplayAd");
			}

			public void onClickAd() {
				System.out.println("listener: onClickAd");
			}

			public void onAdDismiss() {
				System.out.println("listener: onAdDismiss");
			}
		});
		manager.requestad();
		if (AirApp.waitUntil(() -> activity.findViewById(10001) != null, 10000)) {
			System.out.println("interstitial shown over the activity");
			AirApp.tap(activity.findViewById(10001), 1, 1);
			AirApp.waitUntil(() -> false, 500);
			activity.findViewById(10005).performClick();
			System.out.println("closed: " + (activity.findViewById(10001) == null));
		} else {
			System.out.println("no interstitial shown");
		}
		banner(activity);
		AirApp.waitUntil(() -> false, 1000);
		for (Intent it; (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			System.out.println("service started: " + AirApp.describe(it));
			Robolectric.buildService(DownloadService.class, it).create().startCommand(0, 1);
			AirApp.waitUntil(() -> false, 1000);
		}
		for (Intent it; (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("activity started: " + AirApp.describe(it));
		}
		for (String request : AdServer.requests()) {
			System.out.println("ad server: " + request);
		}
	}

	/** The fill banner for the app id -Dbanner (bid_img by default): shown, tapped, closed. */
	private static void banner(Activity activity) throws InterruptedException {
		AdViewBIDView banner = new AdViewBIDView(activity, System.getProperty("banner", "bid_img"),
				AdViewBIDView.BANNER_AUTO, false);
		final boolean[] received = { false };
		banner.setOnAdViewListener(new AdViewListener() {
			public void onAdRecieved(KyAdBaseView adView) {
				received[0] = true;
				System.out.println("banner listener: onAdRecieved, type " + adView.adsBean.getAdType());
			}

			public void onAdRecieveFailed(KyAdBaseView adView, String error) {
				received[0] = true;
				System.out.println("banner listener: onAdRecieveFailed " + error);
			}

			public void onAdDisplayAd(KyAdBaseView adView) {
				System.out.println("banner listener: onAdDisplayAd");
			}

			public void onAdClosedAd(KyAdBaseView adView) {
				System.out.println("banner listener: onAdClosedAd");
			}
		});
		activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (AirApp.waitUntil(() -> received[0], 10000) && banner.getChildCount() > 0) {
			System.out.println("banner shown, " + banner.getChildCount() + " views");
			AirApp.tap(banner.getChildAt(0), banner.adWidth / 2, banner.adHeight / 2);
			AirApp.tap(banner.findViewById(10006), 1, 1);
		}
	}
}
