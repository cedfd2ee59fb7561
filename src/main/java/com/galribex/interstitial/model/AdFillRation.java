package com.galribex.interstitial.model;

/**
 * The fill ration, shown through the fill ads (type 998).
 */
public class AdFillRation extends Ration {
	public AdFillRation() {
		type = 998;
		name = "adfill";
	}
}
