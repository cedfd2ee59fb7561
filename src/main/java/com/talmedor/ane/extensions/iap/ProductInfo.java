package com.talmedor.ane.extensions.iap;

/**
 * A product's details as the store gives them.
 */
public class ProductInfo {

	public final String title;
	public final String description;
	/**
	 * The price is kept as the store's text, not as a number.
	 */
	public final String price;

	public ProductInfo(String title, String description, String price) {
		this.title = title;
		this.description = description;
		this.price = price;
	}
}
