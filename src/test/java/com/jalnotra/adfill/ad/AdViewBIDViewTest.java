/*
 * Robolectric tests of the AdViewBIDView banner against the local AdServer, with the SDK state
 * reset through AdInstlTest.newProcess. The helper show attaches both listeners, adds the banner
 * to the activity, and waits for the first callback. Tests then check request lines, downloaded
 * images, text views, clicks, downloads, close and no-fill handling, and the refresh schedule.
 */
package com.jalnotra.adfill.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galribex.DownloadService;
import com.galribex.interstitial.AdInstlTest;
import com.jalnotra.adfill.interfaces.AdViewListener;
import com.jalnotra.adfill.interfaces.OnAdListener;
import com.jalnotra.adfill.util.AdViewUtils;
import com.talmedor.example.AirApp;

import adserver.AdServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewBIDViewTest {
	private final List<String> heard = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Shares the interstitial test's reset, so both suites start from the same empty static
		// state and request log.
		AdInstlTest.newProcess();
		activity = AirApp.newDeviceActivity();
	}

	@After
	public void tearDown() {
		AirApp.end();
	}

	static List<String> requests(String prefix) {
		return AdServer.requests().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
	}

	static int count(String prefix) {
		return requests(prefix).size();
	}

	/**
	 * Records each AdViewListener callback by name, with the error text appended for failures.
	 */
	static AdViewListener recorder(final List<String> heard) {
		return new AdViewListener() {
			public void onAdRecieved(KyAdBaseView adView) {
				heard.add("received");
			}

			public void onAdRecieveFailed(KyAdBaseView adView, String error) {
				heard.add("failed " + error);
			}

			public void onAdDisplayAd(KyAdBaseView adView) {
				heard.add("display");
			}

			public void onAdClosedAd(KyAdBaseView adView) {
				heard.add("closed");
			}
		};
	}

	private AdViewBIDView show(AdViewBIDView banner) throws InterruptedException {
		banner.setOnAdViewListener(recorder(heard));
		banner.setOnAdListener(new OnAdListener() {
			public void onAdClicked(KyAdBaseView adView) {
				heard.add("clicked");
			}

			public void onConnectFailed(KyAdBaseView adView, String error) {
				heard.add("connect failed " + error);
			}

			public void onReceivedAd(KyAdBaseView adView) {
				heard.add("received ad");
			}
		});
		// Attached with wrap-content size; the wait below fails the test if no callback arrives
		// within 10 s.
		activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		assertTrue(AirApp.waitUntil(() -> !heard.isEmpty(), 10000));
		return banner;
	}

	private AdViewBIDView show(String appId) throws InterruptedException {
		// Uses the four-argument constructor with BANNER_AUTO and false.
		return show(new AdViewBIDView(activity, appId, AdViewBIDView.BANNER_AUTO, false));
	}

	@Test
	public void eachAdTypeIsRequestedShownAndCounted() throws Exception {
		// Each row holds an app id, the image the ad must download, and the text expected in view
		// 0x2712 or null.
		String[][] ads = { { "bid_img", "banner.png", null }, { "bid_gif", "anim.gif", null },
				{ "bid_title", "icon.png", "Build your castle" }, { "bid_text", "icon.png", "Tap to read more" } };
		for (String[] ad : ads) {
			heard.clear();
			// Cleared per row so every count covers a single ad.
			AdServer.clearRequests();
			AdViewBIDView banner = show(ad[0]);
			assertEquals(List.of("received ad", "received", "display"), heard);
			// The request carries the banner's own size, for example as=320x50 when adWidth is 320
			// and adHeight is 50.
			assertEquals(1, count("POST /fill/request bi=com.talmedor.ane&an=TalmedorANE&aid=" + ad[0] + "&sv=204&cv=0&sy=0&st=0&as="
					+ banner.adWidth + "x" + banner.adHeight));
			assertEquals(1, count("GET /img/" + ad[1]));
			assertTrue(AirApp.waitUntil(() -> count("POST /fill/impression adi=") == 1, 5000));
			if (ad[2] != null) {
				assertEquals(ad[2], ((TextView) banner.findViewById(0x2712)).getText().toString());
			}
		}

		heard.clear();
		AdViewBIDView title = show("bid_title");
		assertNotNull(((ImageView) title.findViewById(0x2714)).getDrawable());
		// Runs the request task on a plain thread and joins it; AirApp.idle then runs the UI work
		// it posted.
		Thread refresh = new Thread(title.new AdRequestTask("aid=bid_text", AdViewUtils.adRequestUrl));
		refresh.start();
		refresh.join();
		AirApp.idle();
		assertEquals("Tap to read more", ((TextView) title.findViewById(0x2712)).getText().toString());
		// Moving from a title ad to a text ad clears the icon in view 0x2714.
		assertNull(((ImageView) title.findViewById(0x2714)).getDrawable());
	}

	@Test
	public void tapReportsClickAndOpensLinkOrDownloads() throws Exception {
		AdViewBIDView banner = show("bid_img");
		long now = SystemClock.uptimeMillis();
		// A press at y 25 dragged to y 5 is a move, not a tap, so no click is reported.
		banner.findViewById(0x2711).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 25, 0));
		banner.findViewById(0x2711).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 5, 0));
		AirApp.waitUntil(() -> false, 300);
		assertEquals(0, count("POST /fill/click"));
		AirApp.tap(banner.findViewById(0x2711), banner.adWidth / 2, banner.adHeight / 2);
		assertTrue(AirApp.waitUntil(() -> count("POST /fill/click adi=f1") == 1, 5000));
		assertEquals("http://ads.example/fill-landing", AirApp.nextStartedActivity().getDataString());
		assertTrue(heard.contains("clicked"));

		AdViewBIDView download = show("bid_dl");
		assertTrue(AirApp.waitUntil(() -> count("GET /track/show?ad=f1") == 1, 5000));
		AirApp.tap(download.findViewById(0x2711), download.adWidth / 2, download.adHeight / 2);
		assertTrue(AirApp.waitUntil(() -> count("POST /fill/click adi=f5") == 1, 5000));
		// The tracking click URL is passed URL-encoded in the agl parameter.
		assertTrue(requests("POST /fill/click adi=f5").get(0).endsWith("&agl=http%3A%2F%2Fads.example%2Ftrack%2Fclick%3Fad%3Df1"));
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// A download ad starts DownloadService instead of opening a page.
		assertEquals(null, AirApp.nextStartedActivity());

		// Robolectric only records the started service's intent, so the test builds the service
		// and runs its command by hand.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		File apk = new File(activity.getFilesDir(), "com.example.game.apk");
		assertTrue(AirApp.waitUntil(() -> apk.length() > 0, 5000));
		assertTrue(AirApp.waitUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null, 5000));
		Intent install = AirApp.nextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The finished APK in the files dir is opened with the package-archive MIME type.
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void closeButtonClosesAndNoAdIsNoFill() throws Exception {
		AdViewBIDView banner = show("bid_img");
		// Id 10006 is the banner's close button.
		AirApp.tap(banner.findViewById(10006), 1, 1);
		assertTrue(heard.contains("closed"));

		heard.clear();
		show("bid_none");
		// With no ad to serve, both listeners report NO_FILL, the OnAdListener first.
		assertEquals(List.of("connect failed NO_FILL", "failed NO_FILL"), heard);
	}

	@Test
	public void refreshFollowsTheClampedTimeAndTheSecondConstructorLoadsOnce() throws Exception {
		AdViewBIDView banner = new AdViewBIDView(activity, "bid_img", AdViewBIDView.BANNER_AUTO, false);
		banner.setReFreshTime(5);
		show(banner);
		long delay = ((ScheduledThreadPoolExecutor) banner.scheduler).getQueue().stream()
				.mapToLong(task -> ((java.util.concurrent.Delayed) task).getDelay(TimeUnit.SECONDS)).max().getAsLong();
		// A refresh time of 5 s was asked for, yet the next load is due between 10 and 15 s, so
		// the view raises short refresh times.
		assertTrue("next load in " + delay + " s", delay > 10 && delay <= 15);
		// Hiding and showing the window leaves exactly one scheduled load, so the visibility
		// change does not duplicate the schedule.
		banner.dispatchWindowVisibilityChanged(View.GONE);
		banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		assertEquals(1, ((ScheduledThreadPoolExecutor) banner.scheduler).getQueue().size());

		heard.clear();
		show(new AdViewBIDView(activity, "bid_text", 998, false, 0));
		AirApp.waitUntil(() -> false, 1000);
		// With the five-argument constructor the banner sends only one request in the first
		// second.
		assertEquals(1, count("POST /fill/request bi=com.talmedor.ane&an=TalmedorANE&aid=bid_text"));
	}
}
