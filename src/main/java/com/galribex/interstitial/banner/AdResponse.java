package com.galribex.interstitial.banner;

/**
 * The SSP server's answer: result 1 with the ads, or 0 with a message.
 */
public class AdResponse {
	private int result;
	private String ads;
	private String message;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getAds() {
		return ads;
	}

	public void setAds(String ads) {
		this.ads = ads;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
