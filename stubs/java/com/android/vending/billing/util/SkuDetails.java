/* Stand-in for Google Play billing (a store service that cannot be had here). */
package com.android.vending.billing.util;

/**
 * Fields come straight from a catalogue row, unlike the billing helper's SkuDetails, which parses
 * the store's JSON.
 */
public class SkuDetails {
	private final String sku;
	private final String type;
	private final String title;
	private final String description;
	private final String price;

	SkuDetails(String sku, String type, String title, String description, String price) {
		this.sku = sku;
		this.type = type;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "SkuDetails: " + sku + " " + title + " " + price;
	}
}
