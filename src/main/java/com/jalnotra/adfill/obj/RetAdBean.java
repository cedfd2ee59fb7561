package com.jalnotra.adfill.obj;

import java.io.Serializable;

/**
 * A server's answer about one ad: what to show and link, and which extra report fields it wants.
 */
public class RetAdBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String idApp;
	private String idAd;
	private int adShowType;
	private String adShowText;
	private String adShowPic;
	private int adLinkType;
	private String adLink;
	private int serverAgent;
	private int agt;

	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}

	public String getIdAd() {
		return idAd;
	}

	public void setIdAd(String idAd) {
		this.idAd = idAd;
	}

	public int getAdShowType() {
		return adShowType;
	}

	public void setAdShowType(int adShowType) {
		this.adShowType = adShowType;
	}

	public String getAdShowText() {
		return adShowText;
	}

	public void setAdShowText(String adShowText) {
		this.adShowText = adShowText;
	}

	public String getAdShowPic() {
		return adShowPic;
	}

	public void setAdShowPic(String adShowPic) {
		this.adShowPic = adShowPic;
	}

	public void setAdLinkType(int adLinkType) {
		this.adLinkType = adLinkType;
	}

	public String getAdLink() {
		return adLink;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}

	/** 1 when reports carry the ad's log link ("adl"). */
	public int getServerAgent() {
		return serverAgent;
	}

	public void setServerAgent(int serverAgent) {
		this.serverAgent = serverAgent;
	}

	/** 1 when reports carry the ad's tracker ("agl"). */
	public int getAgt() {
		return agt;
	}

	public void setAgt(int agt) {
		this.agt = agt;
	}
}
