package com.talmedor.ane.extensions.iap;

import java.util.ArrayList;

/**
 * An in-app purchase store as the IAP plugin uses it.
 */
public interface IIAP {

	/**
	 * This may return null. ExtIAP then gives ActionScript null, not an empty array.
	 */
	ArrayList<String> fetchProductIdList();

	ProductInfo getProductInfo(String product_id);

	void purchase_product(String product_id);

	void restore_products();

	void onDispose();
}
