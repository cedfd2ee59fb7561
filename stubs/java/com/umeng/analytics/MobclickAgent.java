/* Stand-in for the Umeng analytics SDK (an outside service that cannot be had): it records
 * sessions and events in memory, where a run reads them back with records(), and serves online
 * parameters from online_params.properties beside this class. */
package com.umeng.analytics;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class MobclickAgent {
	private static final List<String> records = new ArrayList<String>();

	public static synchronized List<String> records() {
		return new ArrayList<String>(records);
	}

	private static synchronized void record(String line) {
		records.add(line);
	}

	public static void onResume(Context context) {
		record("session resumed");
	}

	public static void onPause(Context context) {
		record("session paused");
	}

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		record("event " + eventId + " " + new TreeMap<String, String>(params));
	}

	public static String getConfigParams(Context context, String key) {
		Properties params = new Properties();
		try (InputStream in = MobclickAgent.class.getResourceAsStream("online_params.properties")) {
			params.load(in);
		} catch (IOException e) {
			return null;
		}
		return params.getProperty(key);
	}
}
