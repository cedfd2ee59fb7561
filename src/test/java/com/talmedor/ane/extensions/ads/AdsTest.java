/*
 * Tests of the ads_ calls: the banner's rect, show, position, hide, reload and remove;
 * interstitial load, show and dismiss; interstitial failure; and the run mode chosen in debug. Ad
 * traffic is checked by counting the requests that AdServer has logged.
 */
package com.talmedor.ane.extensions.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.AdViewLayout;
import com.galribex.AdViewTargeting;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.AdInstlTest;
import com.talmedor.ane.ANEUtils;
import com.talmedor.example.AirApp;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() throws Exception {
		AdInstlTest.newProcess();
		// Reset before each test because a null config switches the library into TEST mode, and
		// the debug test calls setUp again halfway through to undo that.
		AdViewTargeting.setRunMode(AdViewTargeting.RunMode.NORMAL);
	}

	@After
	public void tearDown() {
		AirApp.end();
	}

	/**
	 * Counts the logged requests that start with the prefix; AdServer.requests returns a copy, so
	 * the count works on a snapshot.
	 */
	private static long requests(String prefix) {
		return AdServer.requests().stream().filter(r -> r.startsWith(prefix)).count();
	}

	/**
	 * Scans the direct children of the content frame for a ViewGroup whose first child is an
	 * instance of cls and returns that holder, or null; the banner itself sits one level down.
	 */
	private static View layout(AirApp app, Class<?> cls) {
		ViewGroup content = app.activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View layer = content.getChildAt(i);
			if (layer instanceof ViewGroup && cls.isInstance(((ViewGroup) layer).getChildAt(0))) {
				return layer;
			}
		}
		return null;
	}

	@Test
	public void bannerShowsMovesHidesReloadsAndGoes() throws Exception {
		AirApp app = new AirApp(null);
		float density = app.activity.getResources().getDisplayMetrics().density;
		// Before any move the rect is the origin plus a 320 by 50 dp size in pixels, rounded; at
		// density 1.5 that is [0.0, 0.0, 480.0, 75.0].
		assertEquals("[0.0, 0.0, " + (double) Math.round(320 * density) + ", " + (double) Math.round(50 * density) + "]",
				app.call("ads_banner_get_rect").toString());
		View holder = layout(app, AdViewLayout.class);
		// The holder stays invisible until ads_banner_show.
		assertEquals(View.INVISIBLE, holder.getVisibility());
		assertTrue(AirApp.waitUntil(() -> app.events.contains("ADS BANNER_RECEIVED"), 10000));

		app.call("ads_banner_show");
		assertEquals(View.VISIBLE, holder.getVisibility());
		app.call("ads_banner_set_position", 10, 20, 1);
		// The pause gives the position change time to apply before the rect is read.
		app.waitFor(100);
		assertTrue(app.call("ads_banner_get_rect").toString().startsWith("[10.0, 20.0, "));
		View banner = ((ViewGroup) holder).getChildAt(0);
		// The rect's width and height become the layout size: 105 - 5 = 100 and 56 - 6 = 50.
		ANEUtils.positionAndResizeView(banner, new Rect(5, 6, 105, 56));
		assertEquals(100, banner.getLayoutParams().width);
		assertEquals(50, banner.getLayoutParams().height);
		app.call("ads_banner_hide");
		assertEquals(View.INVISIBLE, holder.getVisibility());

		app.events.clear();
		// Counted before the reload so the check only needs a larger count, whatever earlier loads
		// sent.
		long before = requests("POST /fill/request bi=com.talmedor.ane&an=TalmedorANE&aid=banner_key_1");
		app.call("ads_banner_reload");
		assertTrue(AirApp.waitUntil(() -> app.events.contains("ADS BANNER_RECEIVED"), 10000));
		assertTrue(requests("POST /fill/request bi=com.talmedor.ane&an=TalmedorANE&aid=banner_key_1") > before);
		app.call("ads_banner_remove");
		// After removal the rect is all zeros and the holder is detached from the window.
		assertEquals("[0.0, 0.0, 0.0, 0.0]", app.call("ads_banner_get_rect").toString());
		assertEquals(null, layout(app, AdViewLayout.class));
		assertEquals(null, holder.getParent());
	}

	@Test
	public void interstitialLoadsShowsAndIsDismissed() throws Exception {
		AirApp app = new AirApp(null);
		// Waits for the interstitial key's startup report and pauses 200 ms so that startup events
		// are cleared before the checks.
		assertTrue(AirApp.waitUntil(() -> requests("GET /instl/appreport?appid=instl_key_1") == 1, 10000));
		app.waitFor(200);
		app.events.clear();
		assertEquals("false", app.call("ads_interstitial_is_ready").toString());
		app.call("ads_interstitial_load");
		assertTrue(AirApp.waitUntil(() -> app.events.contains("ADS INTERSTITIAL_READY"), 5000));
		assertEquals("true", app.call("ads_interstitial_is_ready").toString());

		app.call("ads_interstitial_show");
		// The close control is found by its tag anywhere under the decor view.
		View close = app.activity.getWindow().getDecorView().findViewWithTag("close");
		close.performClick();
		// The wait result is not asserted; the equality check that follows reports what arrived.
		AirApp.waitUntil(() -> app.events("ADS INTERSTITIAL").size() == 2, 2000);
		assertEquals("[ADS INTERSTITIAL_READY, ADS INTERSTITIAL_DISMISSED]", app.events("ADS INTERSTITIAL").toString());
	}

	@Test
	public void interstitialFailsWithoutKeyOrAfterTwoFailedLoads() throws Exception {
		AirApp app = new AirApp("<plist><dict><key>AdsBannerKey1</key><string>banner_key_1</string></dict></plist>");
		app.events.clear();
		app.call("ads_interstitial_load");
		// Without an interstitial key the failure event is present right after the call, with no
		// wait.
		assertEquals("[ADS INTERSTITIAL_FAILED]", app.events("ADS INTERSTITIAL").toString());

		AirApp.end();
		// The process state is reset again because a second app is built in the same test.
		AdInstlTest.newProcess();
		AirApp failing = new AirApp("<plist><dict><key>AdsBannerKey1</key><string>banner_key_1</string>"
				+ "<key>AdsInterstitialKey1</key><string>instl_fail</string></dict></plist>");
		assertTrue(AirApp.waitUntil(() -> requests("GET /instl/appreport?appid=instl_fail") == 1, 10000));
		failing.waitFor(200);
		failing.events.clear();
		failing.call("ads_interstitial_load");
		assertTrue(AirApp.waitUntil(() -> failing.events.contains("ADS INTERSTITIAL_FAILED"), 5000));
		// A single load call with this key yields exactly one failure event.
		assertEquals("[ADS INTERSTITIAL_FAILED]", failing.events("ADS INTERSTITIAL").toString());
	}

	@Test
	public void debugModePutsTheAdLibraryInTestMode() throws Exception {
		new AirApp(null);
		// With a null config both targeting classes are in TEST mode, and the fill request carries
		// tm=1.
		assertEquals(AdViewTargeting.RunMode.TEST, AdViewTargeting.getRunMode());
		assertEquals(AdInstlTargeting.RunMode.TEST, AdInstlTargeting.getRunMode());
		assertTrue(AirApp.waitUntil(() -> requests("POST /fill/request") == 1, 10000));
		assertTrue(AdServer.requests().stream().anyMatch(r -> r.startsWith("POST /fill/request") && r.contains("&tm=1&")));

		AirApp.end();
		// setUp is run again here to put the run mode back to NORMAL before the second app.
		setUp();
		// With a plist that sets only the banner key, the interstitial mode stays NORMAL and the
		// fill request carries tm=0.
		new AirApp("<plist><dict><key>AdsBannerKey1</key><string>banner_key_1</string></dict></plist>");
		assertEquals(AdInstlTargeting.RunMode.NORMAL, AdInstlTargeting.getRunMode());
		assertTrue(AirApp.waitUntil(() -> requests("POST /fill/request") == 1, 10000));
		assertTrue(AdServer.requests().stream().anyMatch(r -> r.startsWith("POST /fill/request") && r.contains("&tm=0&")));
	}
}
