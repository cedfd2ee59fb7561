package com.jalnotra.adfill.obj;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One fill ad: its kind (type 0 image, 1 icon with title and subtitle, 2 icon with text, 3
 * interstitial image), where it comes from (source; source 2 has its own trackers and acts 1 link
 * or 2 download), its pictures under getGetImageUrl(), texts, colours, links and trackers (mon_s
 * on show, mon_c on click).
 */
public class AdsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String idAd;
	private String adInfo;
	private int adType;
	private int adSource;
	private int adAct;
	private String adPic;
	private String adIcon;
	private String adBehavIcon;
	private String adTitle;
	private String adSubTitle;
	private String adText;
	private String adTextColor;
	private String adBgColor;
	private String getImageUrl;
	private String adLink;
	private String adLogLink;
	private String mon_s;
	private String mon_c;
	private String dPackageName;
	private String dAppName;
	private String dAppIcon;

	/** The bean of a JSON ad whose keys are the field names. */
	public static AdsBean fromJson(JSONObject json) {
		AdsBean bean = new AdsBean();
		bean.idAd = json.optString("idAd", null);
		bean.adInfo = json.optString("adInfo", null);
		bean.adType = json.optInt("adType");
		bean.adSource = json.optInt("adSource");
		bean.adAct = json.optInt("adAct");
		bean.adPic = json.optString("adPic", null);
		bean.adIcon = json.optString("adIcon", null);
		bean.adBehavIcon = json.optString("adBehavIcon", null);
		bean.adTitle = json.optString("adTitle", null);
		bean.adSubTitle = json.optString("adSubTitle", null);
		bean.adText = json.optString("adText", null);
		bean.adTextColor = json.optString("adTextColor", null);
		bean.adBgColor = json.optString("adBgColor", null);
		bean.getImageUrl = json.optString("getImageUrl", null);
		bean.adLink = json.optString("adLink", null);
		bean.adLogLink = json.optString("adLogLink", null);
		bean.mon_s = json.optString("mon_s", null);
		bean.mon_c = json.optString("mon_c", null);
		bean.dPackageName = json.optString("dPackageName", null);
		bean.dAppName = json.optString("dAppName", null);
		bean.dAppIcon = json.optString("dAppIcon", null);
		return bean;
	}

	public String getIdAd() {
		return idAd;
	}

	public String getAdInfo() {
		return adInfo;
	}

	public int getAdType() {
		return adType;
	}

	public int getAdSource() {
		return adSource;
	}

	public int getAdAct() {
		return adAct;
	}

	public String getAdPic() {
		return adPic;
	}

	public String getAdIcon() {
		return adIcon;
	}

	public String getAdBehavIcon() {
		return adBehavIcon;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdSubTitle() {
		return adSubTitle;
	}

	public String getAdText() {
		return adText;
	}

	public String getAdTextColor() {
		return adTextColor;
	}

	public String getAdBgColor() {
		return adBgColor;
	}

	public String getGetImageUrl() {
		return getImageUrl;
	}

	public String getAdLink() {
		return adLink;
	}

	public String getAdLogLink() {
		return adLogLink;
	}

	public String getMon_s() {
		return mon_s;
	}

	public String getMon_c() {
		return mon_c;
	}

	public String getdPackageName() {
		return dPackageName;
	}

	public String getdAppName() {
		return dAppName;
	}

	public String getdAppIcon() {
		return dAppIcon;
	}
}
