package com.talmedor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galribex.interstitial.AdInstlInterface;
import com.galribex.interstitial.AdInstlManager;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad library's example: an app's activity that embeds the library's interstitial for the app
 * key -Dkey (lib_key by default), taps the ad and closes it, and prints what its listener
 * received and what the stand-in ad server recorded.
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
			View image = activity.findViewById(10001);
			long now = SystemClock.uptimeMillis();
			image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			AirApp.waitUntil(() -> false, 500);
			activity.findViewById(10005).performClick();
			System.out.println("closed: " + (activity.findViewById(10001) == null));
		} else {
			System.out.println("no interstitial shown");
		}
		AirApp.waitUntil(() -> false, 1000);
		for (Intent it; (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("activity started: " + AirApp.describe(it));
		}
		for (String request : AdServer.requests()) {
			System.out.println("ad server: " + request);
		}
	}
}
