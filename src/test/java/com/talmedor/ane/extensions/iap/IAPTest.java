package com.talmedor.ane.extensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.util.IabHelper;
import com.talmedor.example.AirApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {

	@After
	public void tearDown() {
		AirApp.end();
	}

	/**
	 * Clears events, asks for the purchase, then launches the Intent it started so that the
	 * purchase runs inside that activity; returns the activity so callers can check it.
	 */
	private static Activity purchase(AirApp app, String sku) throws Exception {
		app.events.clear();
		app.call("iap_purchase", sku);
		return app.start(app.nextStartedActivity());
	}

	@Test
	public void productsComeFromConfigAndStore() throws Exception {
		AirApp app = new AirApp(null);
		// PRODUCT_READY is already sent while the app is built, before any call.
		assertEquals("[IAP PRODUCT_READY]", app.events("IAP").toString());
		assertEquals("true", app.call("iap_is_support").toString());
		assertEquals("[coins_100, remove_ads]", app.call("iap_fetch_product_ids").toString());
		// Product info is title, description and price, in that order.
		assertEquals("[100 Coins, A bag of 100 coins, $0.99]", app.call("iap_get_product_info", "coins_100").toString());
		assertNull(app.call("iap_get_product_info", "unknown_sku"));
	}

	@Test
	public void unpaidPurchaseFailsAndClosesTheProxy() throws Exception {
		AirApp app = new AirApp(null);
		Activity proxy = purchase(app, "coins_100");
		assertTrue(proxy instanceof IAP_GP_PurchaseActivity);
		assertEquals("[IAP TRANSACTION_FAILED|coins_100]", app.events("IAP").toString());
		// The proxy finishes itself after a failed purchase.
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void paidConsumableIsConsumed() throws Exception {
		AirApp app = new AirApp(null);
		IabHelper.setNextPurchasePaid(true);
		purchase(app, "coins_100");
		assertEquals("[IAP TRANSACTION_SUCCESS|coins_100]", app.events("IAP").toString());
		app.call("iap_restore");
		// A consumed item is not offered again by a restore.
		assertFalse(app.events("IAP").contains("IAP RESTORE_SUCCESS|coins_100"));
	}

	@Test
	public void ownedNonConsumableNeedsRestore() throws Exception {
		AirApp app = new AirApp(null);
		app.events.clear();
		app.call("iap_restore");
		// A restore with nothing owned sends no IAP event at all, not even a failure.
		assertEquals("[]", app.events("IAP").toString());

		IabHelper.setNextPurchasePaid(true);
		purchase(app, "remove_ads");
		assertEquals("[IAP TRANSACTION_SUCCESS|remove_ads]", app.events("IAP").toString());
		purchase(app, "remove_ads");
		// Buying an owned non-consumable again gives NEED_RESTORE followed by FAILED.
		assertEquals("[IAP PRODUCT_NEED_RESTORE|remove_ads, IAP TRANSACTION_FAILED|remove_ads]", app.events("IAP").toString());
		app.events.clear();
		app.call("iap_restore");
		assertEquals("[IAP RESTORE_SUCCESS|remove_ads]", app.events("IAP").toString());
	}

	@Test
	public void withoutSkusNothingIsSold() throws Exception {
		// The config has a public key but no SKUs, so nothing can be listed or sold and a restore
		// fails.
		AirApp app = new AirApp("<plist><dict><key>IAPPublicKey</key><string>k</string></dict></plist>");
		assertNull(app.call("iap_fetch_product_ids"));
		assertNull(app.call("iap_get_product_info", "coins_100"));
		app.call("iap_purchase", "coins_100");
		assertNull(app.nextStartedActivity());
		app.call("iap_restore");
		assertEquals("[IAP RESTORE_FAILED]", app.events("IAP").toString());
	}
}
