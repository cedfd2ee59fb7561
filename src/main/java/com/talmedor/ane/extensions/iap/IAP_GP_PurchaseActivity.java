package com.talmedor.ane.extensions.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Proxy activity for one purchase: it runs the purchase flow and hands the store's answer to the
 * helper. IAP_GooglePlay finishes it when the purchase is over.
 */
public class IAP_GP_PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		String productId = it.getStringExtra(IAP_GooglePlay.EXTRA_PRODUCT_ID);
		String productType = it.getStringExtra(IAP_GooglePlay.EXTRA_PRODUCT_TYPE);
		String payload = it.getStringExtra(IAP_GooglePlay.EXTRA_PURCHASE_PAYLOAD);

		// The activity registers with the current instance first, so that instance can finish it
		// when the flow ends.
		IAP_GooglePlay iap = IAP_GooglePlay.getCurInstance();
		iap.setPurchaseActivty(this);
		// RC_REQUEST is the request code that handleActivityResult matches below.
		iap.getIabHelper().launchPurchaseFlow(this, productId, productType, IAP_GooglePlay.RC_REQUEST,
				iap.getPurchaseFinishedListener(), payload);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IAP_GooglePlay iap = IAP_GooglePlay.getCurInstance();
		// Results that the helper does not claim, or that arrive when there is no instance, go to
		// the default handling.
		if (iap == null || iap.getIabHelper() == null
				|| !iap.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
