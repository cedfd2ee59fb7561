/*
 * Robolectric tests of three ad paths: a bidding interstitial built as AdInstlBidView, the fill
 * route used by AdInstlManager, and the XML banner KyAdView. Each path is checked against the
 * requests logged by the local ad server (read through count and requests from AdViewBIDViewTest)
 * and against the callback names collected in heard. Every test starts from AdInstlTest.newProcess
 * and a fresh device activity, and ends with AirApp.end. The interstitial screen is not opened on
 * its own here: the test takes the Intent the code under test asked to start and launches it with
 * AirApp.start, so taps happen on that launched activity.
 */
package com.jalnotra.adfill.ad;

import static com.jalnotra.adfill.ad.AdViewBIDViewTest.count;
import static com.jalnotra.adfill.ad.AdViewBIDViewTest.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlTest;
import com.jalnotra.adfill.interfaces.AdViewListener;
import com.jalnotra.adfill.interfaces.OnAdListener;
import com.jalnotra.adfill.widget.GifView;
import com.talmedor.example.AirApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FillInterstitialTest {
	/**
	 * Callback names in arrival order, filled by the recorder, the listen helper and the ky
	 * listener; it is compared as a whole list, so any extra or reordered callback fails a test.
	 */
	private final List<String> heard = new ArrayList<String>();
	private Activity activity;
	/** Held as the app holds it: the SDK's own tasks hold it only weakly. */
	private AdInstlManager manager;

	@Before
	public void setUp() throws Exception {
		AdInstlTest.newProcess();
		activity = AirApp.newDeviceActivity();
	}

	@After
	public void tearDown() {
		AirApp.end();
	}

	/**
	 * Waits up to 10 s for any activity start, takes that Intent and fails unless it targets
	 * AdInstlBidActivity; the Intent is returned so callers can launch it and read its extras.
	 */
	private Intent startedScreen() throws InterruptedException {
		// Peeking leaves the Intent queued, so the wait does not use it up before
		// nextStartedActivity takes it.
		assertTrue(AirApp.waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null, 10000));
		Intent intent = AirApp.nextStartedActivity();
		assertEquals(AdInstlBidActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void fillInterstitialShowsReportsAndEndsOnTap() throws Exception {
		// Building the view starts the ad request; nothing else is called to load it.
		new AdInstlBidView(activity, "bid_instl", false).setOnAdInstlListener(AdViewBIDViewTest.recorder(heard));
		Intent intent = startedScreen();
		// Exactly one fill request must go out for this ad id, with the app name and id sent as
		// form fields.
		assertEquals(1, count("POST /fill/request bi=com.talmedor.ane&an=Talmedor ANE&aid=bid_instl"));
		// The impression for ad b1 is reported before the screen is ever launched, so the test
		// waits for it first.
		assertTrue(AirApp.waitUntil(() -> count("POST /fill/impression adi=b1") == 1, 5000));
		// The ad's data travels to the screen in the "content" extra, starting with its ad and
		// item ids.
		assertTrue(intent.getStringExtra("content").startsWith("adi=b1&ai=i9&"));

		Activity screen = AirApp.start(intent);
		// Id 10001 is the view that holds the ad image, as the cast and the drawable check show.
		assertNotNull(((ImageView) screen.findViewById(10001)).getDrawable());
		screen.findViewById(10001).performClick();
		assertTrue(AirApp.waitUntil(() -> count("POST /fill/click adi=b1") == 1, 5000));
		// The recorder must hold exactly these three names in this order after one tap.
		assertEquals(List.of("received", "display", "closed"), heard);
		// The tap also starts a view of the landing URL.
		assertEquals("http://ads.example/fill-instl-landing", AirApp.nextStartedActivity().getDataString());
		assertTrue(screen.isFinishing());

		// Relaunching the same Intent opens a second screen for the same ad; closing it through
		// 10005 must finish it and send no click.
		Activity again = AirApp.start(intent);
		again.findViewById(10005).performClick();
		assertTrue(again.isFinishing());
		// A condition that is never true makes this a plain 300 ms pause, so a late click request
		// would be counted below.
		AirApp.waitUntil(() -> false, 300);
		// The bare prefix counts every click request, and only the one from the first screen may
		// exist.
		assertEquals(1, count("POST /fill/click"));
	}

	@Test
	public void aLaterInterstitialHearsItsOwnClick() throws Exception {
		new AdInstlBidView(activity, "bid_instl", false);
		// The first interstitial has no listener and is closed through 10005 before the second one
		// is built.
		AirApp.start(startedScreen()).findViewById(10005).performClick();
		final List<KyAdBaseView> closed = new ArrayList<KyAdBaseView>();
		// A tap on the second screen must reach only the second view's listener, and it must pass
		// that view and not the first.
		AdInstlBidView second = new AdInstlBidView(activity, "bid_instl", false);
		second.setOnAdInstlListener(new AdViewListener() {
			public void onAdRecieved(KyAdBaseView adView) {
			}

			public void onAdRecieveFailed(KyAdBaseView adView, String error) {
			}

			public void onAdDisplayAd(KyAdBaseView adView) {
			}

			public void onAdClosedAd(KyAdBaseView adView) {
				closed.add(adView);
			}
		});
		AirApp.start(startedScreen()).findViewById(10001).performClick();
		// The wait result is not asserted; the list check that follows fails if no close arrived.
		AirApp.waitUntil(() -> !closed.isEmpty(), 2000);
		assertEquals(List.of(second), closed);
	}

	@Test
	public void managerShowsTheFillRation() throws Exception {
		// The manager is kept in a field so that it stays reachable for the whole test.
		manager = new AdInstlManager(activity, "lib_fill");
		AdInstlTest.listen(manager, heard);
		manager.requestad();
		Activity screen = AirApp.start(startedScreen());
		// The fill ad shown by the manager reports its impression as a GET carrying type=998.
		assertTrue(AirApp.waitUntil(() -> count("GET /instl/impression?appid=lib_fill&nid=&type=998") == 1, 5000));
		screen.findViewById(10001).performClick();
		// The manager's listener reports display, click and dismiss, where the bid view's recorder
		// gave received, display and closed.
		AirApp.waitUntil(() -> heard.size() == 3, 5000);
		assertEquals(List.of("display", "click", "dismiss"), heard);
	}

	/**
	 * Builds a KyAdView for the given app id and test flag, records "received" or "failed " plus
	 * the error into heard, adds the view to the activity's content, then waits up to 10 s for the
	 * first callback; heard must be empty on entry or the wait returns at once.
	 */
	private KyAdView ky(String appId, boolean test) throws InterruptedException {
		KyAdView ky = new KyAdView(activity, appId, "ads.example", 0, Color.BLACK, Color.WHITE, "Ky Ads", test);
		ky.setOnAdListener(new OnAdListener() {
			public void onAdClicked(KyAdBaseView adView) {
			}

			public void onConnectFailed(KyAdBaseView adView, String error) {
				heard.add("failed " + error);
			}

			public void onReceivedAd(KyAdBaseView adView) {
				heard.add("received");
			}
		});
		activity.addContentView(ky, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		assertTrue(AirApp.waitUntil(() -> !heard.isEmpty(), 10000));
		return ky;
	}

	@Test
	public void xmlBannerShowsReportsAndOpensItsLink() throws Exception {
		KyAdView ky = ky("ky_png", false);
		// The first request posts an XML document that names the app id.
		assertEquals(1, count("POST /nusoap/nusoap_agent1.php <?xml version='1.0' standalone='yes' ?><application><idApp>ky_png</idApp>"));
		// Child 1 holds the ad text and child 0 the image.
		assertEquals("Play the new season", ((TextView) ky.getChildAt(1)).getText().toString());
		assertNotNull(((ImageView) ky.getChildAt(0)).getDrawable());
		// The display report goes to agent2 with a click count of 0 and a display count of 1.
		assertTrue(AirApp.waitUntil(() -> count("POST /nusoap/nusoap_agent2.php") == 1, 5000));
		assertTrue(requests("POST /nusoap/nusoap_agent2.php").get(0).contains("<click>0</click><display>1</display>"));

		// A tap sends a second agent2 report with the counts swapped and opens the landing URL,
		// which carries the app id and from=banner.
		ky.performClick();
		assertTrue(AirApp.waitUntil(() -> count("POST /nusoap/nusoap_agent2.php") == 2, 5000));
		assertTrue(requests("POST /nusoap/nusoap_agent2.php").get(1).contains("<click>1</click><display>0</display>"));
		assertEquals("http://ads.example/ky-landing?app=ky_png&from=banner", AirApp.nextStartedActivity().getDataString());
	}

	@Test
	public void xmlBannerTestModeGifAndEmptyAnswer() throws Exception {
		KyAdView ky = ky("ky_gif", true);
		// The test flag switches the first request to the _test endpoint.
		assertEquals(1, count("POST /nusoap/nusoap_agent1_test.php"));
		assertTrue(ky.getChildAt(0) instanceof GifView);
		assertNotNull(((GifView) ky.getChildAt(0)).getDrawable());

		// Cleared so that ky returns only after the next view's own callback.
		heard.clear();
		ky("ky_none", false);
		// Both ky_none and ky_notype are expected to fail with the same error text.
		assertEquals(List.of("failed XMLCP IS NULL"), heard);
		heard.clear();
		ky("ky_notype", false);
		assertEquals(List.of("failed XMLCP IS NULL"), heard);
		// Neither failed banner may open anything.
		assertNull(AirApp.nextStartedActivity());
	}
}
