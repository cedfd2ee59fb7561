/*
 * String constants shared by the plugins: plist key names and the code and level strings of the
 * status events sent to ActionScript. Each value must match the plist key or the ActionScript
 * string exactly, so changing one changes what those other sides must contain.
 */
package com.talmedor.ane;

/**
 * Config.plist keys and the codes and levels of the status events sent to ActionScript.
 */
public class TalmedorEnum {

	// Config.plist keys
	public static final String CONFIG_KEY_PUBLISH_CHANNEL = "PublishChannel";
	/**
	 * ExtModel reads a key through readStringConfig, readBooleanConfig or readArrayConfig; ExtIAP
	 * reads IAPPublicKey as a string.
	 */
	public static final String CONFIG_KEY_IS_DEBUG_MODE = "IsDebugMode";
	public static final String CONFIG_KEY_ANALYST_TYPE = "AnalystType";
	public static final String CONFIG_KEY_IAP_PUBLIC_KEY = "IAPPublicKey";
	public static final String CONFIG_KEY_CONSUABLE_IAP = "ConsumableIAP";
	public static final String CONFIG_KEY_NONCONSUABLE_IAP = "NonConsumableIAP";
	public static final String CONFIG_KEY_ADS_BANNER_KEY1 = "AdsBannerKey1";
	public static final String CONFIG_KEY_ADS_INTERSTITIAL_KEY1 = "AdsInterstitialKey1";

	// status event codes
	public static final String STATUS_EVENT_CODE_SYS = "SYS";
	/**
	 * A code goes in the event's code field through ExtModel.dispatchEvent, and it groups the
	 * event as SYS, IAP or ADS.
	 */
	public static final String STATUS_EVENT_CODE_IAP = "IAP";
	public static final String STATUS_EVENT_CODE_ADS = "ADS";

	// status event levels
	public static final String STATUS_EVENT_SYS_ALERT_OK = "ALERT_OK";
	public static final String STATUS_EVENT_SYS_ALERT_CANCEL = "ALERT_CANCEL";

	/**
	 * IAP levels; with ExtModel.dispatchEvent's three-argument form the level carries extra info
	 * after a '|'.
	 */
	public static final String STATUS_EVENT_IAP_USER_CAN_NOT_PAY = "USER_CAN_NOT_PAY";
	public static final String STATUS_EVENT_IAP_PRODUCT_READY = "PRODUCT_READY";
	public static final String STATUS_EVENT_IAP_PRODUCT_NEED_RESTORE = "PRODUCT_NEED_RESTORE";
	public static final String STATUS_EVENT_IAP_TRANSACTION_SUCCESS = "TRANSACTION_SUCCESS";
	public static final String STATUS_EVENT_IAP_TRANSACTION_FAILED = "TRANSACTION_FAILED";
	public static final String STATUS_EVENT_IAP_RESTORE_SUCCESS = "RESTORE_SUCCESS";
	public static final String STATUS_EVENT_IAP_RESTORE_FAILED = "RESTORE_FAILED";

	/**
	 * ADS levels, for a banner that arrived and for an interstitial that became ready, failed or
	 * was dismissed.
	 */
	public static final String STATUS_EVENT_BANNER_RECEIVED = "BANNER_RECEIVED";
	public static final String STATUS_EVENT_INTERSTITIAL_READY = "INTERSTITIAL_READY";
	public static final String STATUS_EVENT_INTERSTITIAL_FAILED = "INTERSTITIAL_FAILED";
	public static final String STATUS_EVENT_INTERSTITIAL_DISMISSED = "INTERSTITIAL_DISMISSED";
}
