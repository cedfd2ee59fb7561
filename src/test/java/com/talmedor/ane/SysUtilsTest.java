/*
 * Tests of the sysutil_ calls made through AirApp.call: the support flag, config lookups, alert
 * dialogs whose buttons turn into SYS events, and a rate-me dialog that opens the store page only
 * on the Google Play channel. An AirApp built with null reads PublishChannel as Google Play; a
 * plist string passed to the constructor replaces that config.
 */
package com.talmedor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.talmedor.example.AirApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysUtilsTest {

	@After
	public void tearDown() {
		AirApp.end();
	}

	/**
	 * Wraps key and value entries in the plist document form that the AirApp constructor accepts.
	 */
	static String plist(String entries) {
		return "<plist version=\"1.0\"><dict>" + entries + "</dict></plist>";
	}

	@Test
	public void isSupportedAndReadsConfig() throws Exception {
		AirApp app = new AirApp(null);
		assertEquals("true", app.call("sysutil_is_support").toString());
		assertEquals("Google Play", app.call("sysutil_read_config", "PublishChannel").toString());
		// A key the config lacks gives null, not an empty value.
		assertNull(app.call("sysutil_read_config", "NoSuchKey"));
	}

	@Test
	public void alertButtonsSendStatusEvents() throws Exception {
		AirApp app = new AirApp(null);
		app.events.clear();
		app.call("sysutil_show_alert", "Title", "Message", "OK", "Cancel");
		app.press(AlertDialog.BUTTON_POSITIVE);
		app.call("sysutil_show_alert", "Title", "Message", "OK", "Cancel");
		app.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("[SYS ALERT_OK, SYS ALERT_CANCEL]", app.events("SYS").toString());

		AlertDialog last = app.latestDialog();
		// An alert given only an OK label must not open a new dialog, so the latest dialog stays
		// the same instance.
		app.call("sysutil_show_alert", "Title", "Message", "OK");
		assertTrue(app.latestDialog() == last);
	}

	@Test
	public void rateMeOpensTheStoreOnlyOnGooglePlay() throws Exception {
		AirApp app = new AirApp(null);
		app.call("sysutil_rate_me", null, null, null, null);
		// With every text null, the positive button still reads "Yes".
		assertEquals("Yes", app.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		app.press(AlertDialog.BUTTON_POSITIVE);
		Intent market = app.nextStartedActivity();
		assertEquals("market://details?id=" + app.activity.getPackageName(), market.getDataString());

		// The first app is ended before a second one is built in the same test.
		AirApp.end();
		app = new AirApp(plist("<key>PublishChannel</key><string>Amazon</string>"));
		app.call("sysutil_rate_me", "Rate", "Please", "Sure", "Later");
		app.press(AlertDialog.BUTTON_POSITIVE);
		// On the Amazon channel, accepting the dialog starts nothing.
		assertNull(app.nextStartedActivity());
	}
}
