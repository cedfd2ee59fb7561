package com.galribex.interstitial.model;

/**
 * One ad network entry of the config; rations sort by priority, lowest first.
 */
public class Ration implements Comparable<Ration> {
	public String nid = "";
	public int type = 0;
	public String name = "";
	public int weight = 0;
	public int priority = 0;
	public String key = "";
	public String key2 = "";
	public String key3 = "";

	@Override
	public int compareTo(Ration other) {
		return Integer.compare(priority, other.priority);
	}
}
