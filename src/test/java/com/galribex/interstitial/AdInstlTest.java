/*
 * Robolectric tests of the interstitial SDK against the local AdServer, which records every
 * request line. Each test resets the SDK's static state, builds an activity, creates an
 * AdInstlManager for a test app key with a listener that records callbacks, and calls requestad.
 * Each test then waits for the expected requests, views or log lines. It checks cached config in
 * SharedPreferences, tasks in the manager's scheduler queue, decoded GIF frames and ration
 * selection.
 */
package com.galribex.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.galribex.interstitial.banner.InterstitialBannerView;
import com.galribex.interstitial.device.AdLog;
import com.galribex.interstitial.device.GifFrames;
import com.galribex.interstitial.model.Ration;
import com.talmedor.example.AirApp;

import adserver.AdServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdInstlTest {
	private final List<String> heard = new ArrayList<String>();
	private Activity activity;
	/** Held as the app holds it: the SDK's own tasks hold it only weakly. */
	private AdInstlManager manager;

	/** A new app process: the SDK's shared state starts empty, once the last test's fetches end. */
	public static void newProcess() throws Exception {
		// Without this wait, a fetch still running from the previous test could write into the
		// statics after they are cleared.
		Thread.sleep(300);
		AdServer.start();
		// Clearing makes every request count below cover only the current test.
		AdServer.clearRequests();
		AdInstlManager.adInstlConfigManager = null;
		AdInstlManager.activeRation = null;
		AdInstlManager.mLastConfigTime = 0;
		// Drops the report manager's singleton so this test gets a fresh one.
		ReflectionHelpers.setStaticField(AdInstlReportManager.class, "instance", null);
		InterstitialBannerView.canFetch = true;
		// Restores the default modes, since configIsFetchedParsedAndCached switches the update
		// mode to EVERYTIME.
		AdInstlTargeting.setRunMode(AdInstlTargeting.RunMode.NORMAL);
		AdInstlTargeting.setUpdateMode(AdInstlTargeting.UpdateMode.DEFAULT);
		ShadowLog.clear();
	}

	@Before
	public void setUp() throws Exception {
		newProcess();
		activity = AirApp.newDeviceActivity();
	}

	@After
	public void tearDown() {
		AirApp.end();
	}

	/** The app's listener: what it hears goes into heard. */
	public static void listen(AdInstlManager manager, final List<String> heard) {
		manager.setAdViewInterface(new AdInstlInterface() {
			public void onDisplayAd() {
				heard.add("display");
			}

			public void onClickAd() {
				heard.add("click");
			}

			public void onAdDismiss() {
				heard.add("dismiss");
			}
		});
	}

	private void request(String key) {
		// Kept in a field so the manager stays strongly reachable for the whole test.
		manager = new AdInstlManager(activity, key);
		listen(manager, heard);
		manager.requestad();
	}

	/**
	 * Request lines look like "GET /instl/config?appid=lib_key", so a prefix picks out one
	 * endpoint and its parameters.
	 */
	private static List<String> requests(String prefix) {
		return AdServer.requests().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
	}

	private static List<Integer> types(List<?> rations) {
		return rations.stream().map(r -> ((Ration) r).type).collect(Collectors.toList());
	}

	private AdInstlConfigManager configManager(String key) {
		return new AdInstlConfigManager(new WeakReference<>(activity.getApplicationContext()), key);
	}

	@Test
	public void configIsFetchedParsedAndCached() throws Exception {
		request("lib_key");
		assertTrue(AirApp.waitUntil(() -> AdInstlManager.activeRation != null, 10000));
		// Exactly one config fetch for the key confirms the first requestad does not fetch twice.
		assertEquals(1, requests("GET /instl/config?appid=lib_key").size());
		assertEquals(7, AdInstlConfigManager.configVer);
		assertTrue(AdInstlManager.isadFill);
		assertEquals(0.3, AdLog.adFillPercent, 1e-9);
		// The rations keep the order the config lists them in: types 5, 998 and 28.
		assertEquals(List.of(5, 998, 28), types(AdInstlManager.adInstlConfigManager.getRationList()));
		// The preferences file is the app key with "Adinstl" appended, here "lib_keyAdinstl".
		SharedPreferences cache = activity.getSharedPreferences("lib_keyAdinstl", 0);
		assertNotNull(cache.getString("AdInstlconfig", null));
		assertTrue(cache.getLong("AdInstltimestamp", 0) > 0);
		// the refresh due in 10 s finds the fetch throttled, keeps the config and comes again in 1200 s
		ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) manager.scheduler;
		// Delays are whole seconds, so more than 5 and at most 10 picks out the refresh due in 10
		// s. It is removed from the scheduler and run on the test thread, so it runs once and
		// synchronously.
		Runnable refresh = scheduler.getQueue().stream().filter(t -> delay(t) > 5 && delay(t) <= 10).findFirst().get();
		scheduler.remove(refresh);
		refresh.run();
		// Still one fetch, so the refresh did not go to the network.
		assertEquals(1, requests("GET /instl/config?appid=lib_key").size());
		assertTrue(scheduler.getQueue().stream().anyMatch(t -> delay(t) > 1000));

		AdServer.stop();
		try {
			// EVERYTIME forces a network fetch; with the server stopped it fails, so the rations
			// must come from the cache written above.
			AdInstlTargeting.setUpdateMode(AdInstlTargeting.UpdateMode.EVERYTIME);
			AdInstlConfigManager offline = configManager("lib_key");
			offline.getInternetConfig();
			assertEquals(List.of(5, 998, 28), types(offline.getRationList()));
		} finally {
			// Restarted in finally so the rest of this test and later tests reach the server even
			// if an assertion fails.
			AdServer.start();
		}

		// For this key no config is cached and getExtra stays null after the fetch.
		AdInstlConfigManager broken = configManager("lib_broken");
		broken.getInternetConfig();
		assertNull(activity.getSharedPreferences("lib_brokenAdinstl", 0).getString("AdInstlconfig", null));
		assertNull(broken.getExtra());

		// Another requestad on the same manager shuts its scheduler down.
		manager.requestad();
		assertTrue(scheduler.isShutdown());
	}

	/**
	 * getDelay in SECONDS truncates, so a task due in 10.4 s reports 10.
	 */
	private static long delay(Runnable task) {
		return ((Delayed) task).getDelay(TimeUnit.SECONDS);
	}

	@Test
	public void appIsReportedOnceWithDeviceFields() throws Exception {
		request("lib_key");
		// The first report is sent on its own; the explicit appReport and the 300 ms wait then
		// check that no second one is sent.
		assertTrue(AirApp.waitUntil(() -> requests("GET /instl/appreport").size() > 0, 10000));
		manager.appReport();
		AirApp.waitUntil(() -> false, 300);
		List<String> reports = requests("GET /instl/appreport");
		assertEquals(1, reports.size());
		// keydev is all zeros, typedev is Robolectric's device name, network is Wi-Fi and
		// configver is 7, matching the cached config.
		assertTrue(reports.get(0).matches(".*appid=lib_key&keydev=0+&typedev=robolectric&osver=\\S+&resolution=\\d+\\*\\d+"
				+ "&servicepro=\\d+&nettype=Wi-Fi&channel=OTHER&platform=android&time=\\d+&sdkver=116&configver=7"));
	}

	@Test
	public void ownInterstitialShowsReportsAndCloses() throws Exception {
		// Counted before the request so that report retry timers would show up as extra "Timer-"
		// threads at the end.
		long timers = timerThreads();
		request("lib_key");
		// The interstitial's view appears under id 10001 once an ad is shown.
		assertTrue(AirApp.waitUntil(() -> activity.findViewById(10001) != null, 10000));
		String impression = "GET /instl/impression?appid=lib_key&nid=house_key&type=28";
		// Both the platform's SSP display call and the SDK's own impression for type 28 must
		// arrive, and the impression only once.
		assertTrue(AirApp.waitUntil(() -> !requests("POST /ssp/display").isEmpty() && !requests(impression).isEmpty(), 5000));
		assertEquals(1, requests(impression).size());

		AirApp.tap(activity.findViewById(10001), 60, 60);
		String click = "GET /instl/click?appid=lib_key&nid=house_key&type=28";
		assertTrue(AirApp.waitUntil(() -> !requests("POST /ssp/click").isEmpty() && !requests(click).isEmpty(), 5000));
		assertEquals(1, requests(click).size());
		// The click opens the ad's landing URL as the next started activity.
		assertEquals("http://ads.example/landing", AirApp.nextStartedActivity().getDataString());

		// Id 10005 is the close control; closing removes the view and the listener hears dismiss
		// last.
		activity.findViewById(10005).performClick();
		assertNull(activity.findViewById(10001));
		assertEquals(List.of("display", "click", "dismiss"), heard);
		// reports that went through leave no retry timer behind
		assertEquals(timers, timerThreads());
	}

	/**
	 * java.util.Timer names its threads "Timer-" followed by a number, so this counts live timers.
	 */
	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void animatedGifIsDecodedIntoFrames() throws Exception {
		request("lib_gif");
		assertTrue(AirApp.waitUntil(() -> activity.findViewById(10001) != null, 10000));
		// The GIF ad's image is downloaded exactly once.
		assertEquals(1, requests("GET /img/anim.gif").size());
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Background threads that throw while the ad closes go to this handler instead of killing
		// the test silently; the old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			activity.findViewById(10005).performClick();
			AirApp.waitUntil(() -> false, 500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(List.of(), crashes);

		byte[] gif = AdLog.readStream(AdLog.openAsset(activity, "http://ads.example/img/anim.gif"));
		// Decodes the downloaded bytes at 60 by 50; the pixel is ORed with 0xff000000 to force
		// full alpha before comparing with Color.rgb, which is opaque.
		GifFrames frames = GifFrames.parse(gif, 60, 50);
		assertEquals(2, frames.size());
		assertEquals(Color.rgb(40, 170, 60), frames.getNextFrame().getPixel(10, 10) | 0xff000000);
		frames.advance();
		assertEquals(Color.rgb(240, 150, 20), frames.getNextFrame().getPixel(10, 10) | 0xff000000);
	}

	@Test
	public void failedFetchAndUnknownTypeRollOver() throws Exception {
		// For this key a fetch fails and one ration has a type the SDK has no adapter for, so the
		// SDK rolls over from one ration to the next.
		request("lib_roll");
		assertTrue(AirApp.waitUntil(() -> shown().size() >= 3, 10000));
		assertEquals(List.of("house", "unknown_net", "house"), shown().subList(0, 3));
		// The extra 500 ms leaves room for any further getAd fetch to show up in the count.
		AirApp.waitUntil(() -> false, 500);
		// after a failed fetch the platform's own ads fetch no more in this request
		assertEquals(1, requests("POST /ssp/getAd").size());
		// No ad was displayed, so the listener heard nothing.
		assertTrue(heard.isEmpty());
		// the app's next request may fetch again
		manager.requestad();
		assertTrue(AirApp.waitUntil(() -> requests("POST /ssp/getAd").size() == 2, 10000));
	}

	private static List<String> shown() {
		// Log lines read like "Showing ad: ... name: house"; the text after "name: " (6
		// characters) is the ad's name.
		return ShadowLog.getLogsForTag("AdInstl SDK v1.1.6").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("Showing ad:")).map(m -> m.substring(m.indexOf("name: ") + 6))
				.collect(Collectors.toList());
	}

	@Test
	public void rationsPickByWeightAndRollOverInOrder() throws Exception {
		AdInstlConfigManager cm = configManager("lib_key");
		// Weights 25, 75 and 0, with priorities 2, 1 and 3, and adFill "0".
		cm.parseConfigurationOnOrOff("{\"adFill\":\"0\",\"extra\":{},"
				+ "\"rations\":[{\"type\":1,\"weight\":25,\"priority\":2},{\"type\":2,\"weight\":75,\"priority\":1},"
				+ "{\"type\":3,\"weight\":0,\"priority\":3}]}");
		int ones = 0;
		for (int i = 0; i < 1000; i++) {
			// Weighted picking never returns the weight-0 type 3.
			int type = cm.getRation().type;
			assertTrue(type != 3);
			ones += (type == 1) ? 1 : 0;
		}
		// About 250 of 1000 picks should be type 1; the 180 to 320 window allows for random
		// spread.
		assertTrue("picked " + ones, ones > 180 && ones < 320);
		// Rollover goes by priority: priority 1 (type 2), then 2 (type 1), then 3 (type 3), and a
		// fourth call does not give type 3 again.
		assertEquals(2, cm.getRollover().type);
		assertEquals(1, cm.getRollover().type);
		assertEquals(3, cm.getRollover().type);
		assertTrue(cm.getRollover().type != 3);
	}
}
