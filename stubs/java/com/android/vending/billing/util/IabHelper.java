/* Stand-in for Google Play billing (a store service that cannot be had here). The store's
 * catalogue is catalogue.tsv beside this class (SKU, type, title, description, price); an SKU not
 * in it has no details. It answers unpaid: a purchase fails and nothing is owned, unless a test
 * calls setNextPurchasePaid(true); then the item is owned, with its payload, until consumed, and
 * buying an owned item answers 7. Answers come on the main thread, as the store's do. */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// what the store keeps for the account: owned items by SKU
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static boolean nextPurchasePaid = false;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int requestCode;
	private String purchasingSku;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * The key is ignored here; the store's helper checks each purchase's signature with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** Only a test's own call makes the next purchase paid. */
	public static synchronized void setNextPurchasePaid(boolean paid) {
		nextPurchasePaid = paid;
	}

	/**
	 * This always answers success; the store's helper first binds the billing service, which can
	 * fail.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mainHandler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		synchronized (IabHelper.class) {
			inv.purchaseMap.putAll(owned);
		}
		if (querySkuDetails && moreSkus != null) {
			for (String[] item : catalogue()) {
				if (moreSkus.contains(item[0])) {
					inv.skuMap.put(item[0], new SkuDetails(item[0], item[1], item[2], item[3], item[4]));
				}
			}
		}
		mainHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv));
	}

	private static List<String[]> catalogue() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				IabHelper.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
			return in.lines().filter(l -> !l.startsWith("#")).map(l -> l.split("\t")).toList();
		} catch (Exception e) {
			throw new IllegalStateException("no catalogue", e);
		}
	}

	/** The store's purchase screen: its answer comes back to act's onActivityResult. */
	public void launchPurchaseFlow(final Activity act, String sku, String itemType, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		this.requestCode = requestCode;
		this.purchasingSku = sku;
		this.purchaseListener = listener;
		int response;
		synchronized (IabHelper.class) {
			if (owned.containsKey(sku)) {
				response = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
			} else if (nextPurchasePaid) {
				owned.put(sku, new Purchase(itemType, sku, extraData));
				response = BILLING_RESPONSE_RESULT_OK;
			} else {
				response = BILLING_RESPONSE_RESULT_USER_CANCELED;
			}
			nextPurchasePaid = false;
		}
		final Intent data = new Intent().putExtra(RESPONSE_CODE, response);
		final int resultCode = (response == BILLING_RESPONSE_RESULT_OK) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		mainHandler.post(() -> {
			try {
				Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				result.setAccessible(true);
				result.invoke(act, requestCode, resultCode, data);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
		if (response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			synchronized (IabHelper.class) {
				purchase = owned.get(purchasingSku);
			}
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
					? "Item already owned" : "Not paid"), null);
		}
		return true;
	}

	/**
	 * Any item type is consumed here; the store's helper refuses to consume subscriptions.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		synchronized (IabHelper.class) {
			owned.remove(purchase.getSku());
		}
		mainHandler.post(() -> listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())));
	}

	/**
	 * Empty because this stub never tracks a running async call; the store's helper throws when a
	 * call starts while another runs.
	 */
	public void flagEndAsync() {
	}

	public void dispose() {
	}
}
