/* Stand-in for Google Play billing (a store service that cannot be had here). */
package com.android.vending.billing.util;

public class Purchase {
	private final String itemType;
	private final String sku;
	private final String developerPayload;

	Purchase(String itemType, String sku, String developerPayload) {
		this.itemType = itemType;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "): " + sku;
	}
}
