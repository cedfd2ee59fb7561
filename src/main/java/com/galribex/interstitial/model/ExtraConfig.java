package com.galribex.interstitial.model;

/**
 * The config's "extra" part.
 */
public class ExtraConfig {
	public String report = "";
}
