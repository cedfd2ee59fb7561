/*
 * Carries the fields of one ad request as plain properties. Nothing here validates, encodes or
 * signs them, and strings stay null and ints 0 until set. Not every field has both accessors.
 * timestamp can only be written, and appSource can only be read. No code here ever assigns
 * appSource.
 */
package com.galribex.interstitial.banner;

/**
 * An ad request to the SSP server.
 */
public class AdRequest {
	private String appId;
	private int adCount;
	private int sourceType;
	private int system;
	private int configVersion;
	private int sdkVersion;
	private String appName;
	private String bundleId;
	private String devKey;
	private String servicePro;
	/**
	 * Write-only: the setter stores it, and no getter returns it.
	 */
	private String timestamp;
	private int rooted;
	private int testMode;
	private String adSize;
	private String sign;
	private String resolution;
	/**
	 * Read-only, with no setter, so it keeps its default null for any request built through this
	 * class alone.
	 */
	private String appSource;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getAdCount() {
		return adCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public int getSystem() {
		return system;
	}

	public void setSystem(int system) {
		this.system = system;
	}

	public int getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getDevKey() {
		return devKey;
	}

	public void setDevKey(String devKey) {
		this.devKey = devKey;
	}

	public String getServicePro() {
		return servicePro;
	}

	public void setServicePro(String servicePro) {
		this.servicePro = servicePro;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getRooted() {
		return rooted;
	}

	public void setRooted(int rooted) {
		this.rooted = rooted;
	}

	public int getTestMode() {
		return testMode;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}

	public String getAdSize() {
		return adSize;
	}

	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getAppSource() {
		return appSource;
	}

}
