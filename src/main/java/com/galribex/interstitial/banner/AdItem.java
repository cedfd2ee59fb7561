/*
 * Holds one ad's fields as plain properties with no checks; strings stay null and adType stays 0
 * until set. getImageBase returns the same baseUrl as getBaseUrl, leaving any joining with an
 * image name to the caller. adTextColor can be set, but no getter here returns it.
 */
package com.galribex.interstitial.banner;

/**
 * One ad of an SSP answer.
 */
public class AdItem {
	private String adId;
	private String adInstlId;
	private int adType;
	private String imageName;
	private String images;
	private String iconName;
	private String adLabel;
	private String textColor;
	private String bgColor;
	private String adTextColor;
	/**
	 * Returned unchanged by both getBaseUrl and getImageBase.
	 */
	private String baseUrl;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdInstlId() {
		return adInstlId;
	}

	public void setAdInstlId(String adInstlId) {
		this.adInstlId = adInstlId;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getAdLabel() {
		return adLabel;
	}

	public void setAdLabel(String adLabel) {
		this.adLabel = adLabel;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * Stored only; nothing in this class reads it back.
	 */
	public void setAdTextColor(String adTextColor) {
		this.adTextColor = adTextColor;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** The base URL ("su") that image names are appended to. */
	public String getImageBase() {
		return baseUrl;
	}
}
