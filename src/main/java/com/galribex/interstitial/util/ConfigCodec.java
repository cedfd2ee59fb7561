package com.galribex.interstitial.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The config server sends some values Base64-encoded.
 */
public class ConfigCodec {

	public static String decode(String value) {
		return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
