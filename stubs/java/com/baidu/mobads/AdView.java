/* Stand-in for the Baidu ad SDK (an ad service that cannot be had here); see adnetworks.StandInScreen. */
package com.baidu.mobads;

import android.content.Context;

public class AdView {
	static String appSid;

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	public static void setAppSec(Context context, String sec) {
	}
}
