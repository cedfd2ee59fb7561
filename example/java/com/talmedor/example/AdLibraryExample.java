/*
 * Runs as one JUnit test under Robolectric. It shows four kinds of ad, one after another, over one
 * shared activity. After each step, system() drains the intents the app recorded as started and
 * plays the system's part for them. Each step waits by running the main looper through
 * AirApp.waitUntil with a time limit. An ad that never arrives only skips that step's taps; it
 * does not fail the test.
 */
package com.talmedor.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import com.galribex.DownloadService;
import com.galribex.interstitial.AdInstlInterface;
import com.galribex.interstitial.AdInstlManager;
import com.jalnotra.adfill.ad.AdInstlBidActivity;
import com.jalnotra.adfill.ad.AdInstlBidView;
import com.jalnotra.adfill.ad.AdViewBIDView;
import com.jalnotra.adfill.ad.KyAdBaseView;
import com.jalnotra.adfill.ad.KyAdView;
import com.jalnotra.adfill.interfaces.AdViewListener;
import com.jalnotra.adfill.interfaces.OnAdListener;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad library's example: an app's activity that embeds the library's interstitial for the app
 * key -Dkey (lib_key by default), the fill banner (-Dbanner), the fill interstitial (-Dinstl) and
 * the XML banner (-Dky); it taps each ad and closes it, and prints what the listeners received,
 * what was started and what the stand-in ad server recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryExample {
	/**
	 * Set once in run() from AirApp.newDeviceActivity(), before any step; every ad below is
	 * attached to it or shown over it.
	 */
	private Activity activity;

	@Test
	public void run() throws Exception {
		// Started before any ad object is made, so it is there for every request the steps make;
		// its log is read at the end.
		AdServer.start();
		activity = AirApp.newDeviceActivity();
		// Order matters to the output: system() after each step drains only what that step
		// started, so each started service or activity is printed under the ad that caused it.
		interstitial();
		banner();
		fillInterstitial();
		xmlBanner();
		for (String request : AdServer.requests()) {
			System.out.println("ad server: " + request);
		}
	}

	private void interstitial() throws Exception {
		AdInstlManager manager = new AdInstlManager(activity, System.getProperty("key", "lib_key"));
		// The listener is set before requestad(), so no callback that comes during the request is
		// missed.
		manager.setAdViewInterface(new AdInstlInterface() {
			public void onDisplayAd() {
				System.out.println("interstitial listener: onDisplayAd");
			}

			public void onClickAd() {
				System.out.println("interstitial listener: onClickAd");
			}

			public void onAdDismiss() {
				System.out.println("interstitial listener: onAdDismiss");
			}
		});
		manager.requestad();
		// Waits up to 5000 ms for id 10001 to appear. In AdInstlAdapter that is the shown
		// interstitial's child that counts a click on touch-down and passes the touch on, so
		// finding it means the ad is on screen.
		if (AirApp.waitUntil(() -> activity.findViewById(10001) != null, 5000)) {
			System.out.println("interstitial shown over the activity");
			// AirApp.tap sends the up only if the down was taken, so the adapter's listener counts
			// one click.
			AirApp.tap(activity.findViewById(10001), 1, 1);
			// A condition that is never true makes waitUntil run the looper for the full 500 ms,
			// letting the tap's posted work finish before the close.
			AirApp.waitUntil(() -> false, 500);
			// In AdInstlAdapter, a click on id 10005 takes the shown ad off the screen and calls
			// AdDismiss(). The next line prints true once id 10001 has left the activity.
			activity.findViewById(10005).performClick();
			System.out.println("closed: " + (activity.findViewById(10001) == null));
		}
		system();
	}

	private void banner() throws Exception {
		// The last argument is the slot where AdViewLayout passes whether the banner SDK runs in
		// TEST mode; here it is fixed at false.
		AdViewBIDView banner = new AdViewBIDView(activity, System.getProperty("banner", "bid_img"),
				AdViewBIDView.BANNER_AUTO, false);
		Listener listener = new Listener("banner");
		banner.setOnAdViewListener(listener);
		// Added at wrap-content size before the wait, so it is already in the activity's content
		// when its ad arrives.
		activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Listener.received also turns true on failure, so the child count is what tells a shown
		// ad from a failed one; with no child there is nothing to tap.
		if (AirApp.waitUntil(() -> listener.received, 5000) && banner.getChildCount() > 0) {
			System.out.println("banner shown, type " + banner.adsBean.getAdType());
			// Taps the first child at its middle, from the banner's own adWidth and adHeight; an
			// ad 320 by 50 is tapped at (160, 25).
			AirApp.tap(banner.getChildAt(0), banner.adWidth / 2, banner.adHeight / 2);
			AirApp.tap(banner.findViewById(10006), 1, 1);
		}
		system();
	}

	private void fillInterstitial() throws Exception {
		// No reference is kept and nothing is added to the activity. The fill interstitial shows
		// itself by starting an activity, which system() finds among the started intents, launches
		// and taps.
		new AdInstlBidView(activity, System.getProperty("instl", "bid_instl"), false)
				.setOnAdInstlListener(new Listener("fill interstitial"));
		// No callback is polled here, so a fixed 2000 ms of looper time gives the request room to
		// answer before system() drains the intents.
		AirApp.waitUntil(() -> false, 2000);
		system();
	}

	private void xmlBanner() throws Exception {
		// The view is attached to the activity only from onReceivedAd, so the wait below, which
		// watches for a parent, ends only when an ad has arrived.
		KyAdView ky = new KyAdView(activity, System.getProperty("ky", "ky_png"), "ads.example", 0, Color.BLACK,
				Color.WHITE, "Ky Ads", false);
		ky.setOnAdListener(new OnAdListener() {
			public void onAdClicked(KyAdBaseView adView) {
				System.out.println("xml banner listener: onAdClicked");
			}

			public void onConnectFailed(KyAdBaseView adView, String error) {
				System.out.println("xml banner listener: onConnectFailed " + error);
			}

			public void onReceivedAd(KyAdBaseView adView) {
				System.out.println("xml banner listener: onReceivedAd");
				// Full width and 100 pixels high; this add is what the wait below watches for.
				activity.addContentView(ky, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
			}
		});
		if (AirApp.waitUntil(() -> ky.getParent() != null, 5000)) {
			// Reads the view's second child as a TextView and prints its text.
			System.out.println("xml banner shown: " + ((android.widget.TextView) ky.getChildAt(1)).getText());
			ky.performClick();
		}
		// A fixed second of looper time, so work posted by the click has run before system() reads
		// what was started.
		AirApp.waitUntil(() -> false, 1000);
		system();
	}

	/** The system's part: what the app started. The fill interstitial's screen is tapped. */
	private void system() throws Exception {
		// One second of looper time first, so that intents posted late by the last step are
		// recorded before draining.
		AirApp.waitUntil(() -> false, 1000);
		// Drains every recorded service start, oldest first. Each intent is handed to a
		// DownloadService, then a second of looper time passes, because onStartCommand downloads
		// on its own thread.
		for (Intent it; (it = AirApp.nextStartedService()) != null;) {
			System.out.println("service started: " + AirApp.describe(it));
			// Passes flags 0 and start id 1, the id that DownloadService's worker later hands to
			// stopSelf.
			Robolectric.buildService(DownloadService.class, it).create().startCommand(0, 1);
			AirApp.waitUntil(() -> false, 1000);
		}
		// Only intents that name AdInstlBidActivity are launched; every other started activity is
		// printed and left alone.
		for (Intent it; (it = AirApp.nextStartedActivity()) != null;) {
			System.out.println("activity started: " + AirApp.describe(it));
			if (it.getComponent() != null && it.getComponent().getClassName().equals(AdInstlBidActivity.class.getName())) {
				// AirApp.start builds the named activity from the intent and records it, so
				// AirApp.end() can stop it later.
				Activity screen = AirApp.start(it);
				System.out.println("fill interstitial shown with report: " + it.getStringExtra("content"));
				screen.findViewById(10001).performClick();
				System.out.println("tapped; finished: " + screen.isFinishing());
				AirApp.waitUntil(() -> false, 1000);
			}
		}
	}

	/**
	 * Used by both banner() and fillInterstitial(); name prefixes each printed callback so their
	 * output can be told apart.
	 */
	private static final class Listener implements AdViewListener {
		private final String name;
		/**
		 * Set by both receive callbacks, success or failure, and polled by banner()'s wait;
		 * display and close callbacks leave it alone.
		 */
		boolean received = false;

		Listener(String name) {
			this.name = name;
		}

		public void onAdRecieved(KyAdBaseView adView) {
			received = true;
			System.out.println(name + " listener: onAdRecieved");
		}

		public void onAdRecieveFailed(KyAdBaseView adView, String error) {
			received = true;
			System.out.println(name + " listener: onAdRecieveFailed " + error);
		}

		public void onAdDisplayAd(KyAdBaseView adView) {
			System.out.println(name + " listener: onAdDisplayAd");
		}

		public void onAdClosedAd(KyAdBaseView adView) {
			System.out.println(name + " listener: onAdClosedAd");
		}
	}
}
