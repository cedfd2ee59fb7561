package com.jalnotra.adfill.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galribex.interstitial.device.AdLog;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fill server's URLs, and the device, network and text helpers of the fill ads.
 */
public class AdViewUtils {
	private static final String TAG = "AdFill";

	public static final String adRequestUrl = "http://ads.example/fill/request";
	public static final String impressionUrl = "http://ads.example/fill/impression";
	public static final String clickUrl = "http://ads.example/fill/click";

	// a fixed ad size in dp, where the app sets none: 0
	private static int adWidth = 0;
	private static int adHeight = 0;

	public static int getAdWidth() {
		return adWidth;
	}

	public static int getAdHeight() {
		return adHeight;
	}

	public static int convertToScreenPixels(int dp, float density) {
		return (int) (dp * density + 0.5f);
	}

	/** Downloads url; null when there is none or it cannot be had. */
	public static InputStream getInputStream(Context context, String url) {
		return (url != null) ? AdLog.openAsset(context, url) : null;
	}

	/** The screen's {width, height} in pixels: as it is turned now, or else upright. */
	public static int[] getWidthAndHeight(Context context, boolean asTurned) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (asTurned || dm.widthPixels <= dm.heightPixels) {
			return new int[] { dm.widthPixels, dm.heightPixels };
		}
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	/** The last known {longitude, latitude}, or null. */
	public static String[] getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (loc != null) {
				return new String[] { String.valueOf(loc.getLongitude()), String.valueOf(loc.getLatitude()) };
			}
		} catch (RuntimeException e) {
			logError("no location", e);
		}
		return null;
	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		return context.getApplicationInfo().loadLabel(pm).toString();
	}

	/** The device id, or fifteen zeros where there is none. */
	public static String getImei(Context context) {
		String imei = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			logError("no device id", e);
		}
		return (imei != null && imei.length() > 0) ? imei : "000000000000000";
	}

	/** The SIM's operator code. */
	public static String getServicesPro(Context context) {
		String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		return (op != null) ? op : "";
	}

	public static String getDevType() {
		return Build.MODEL;
	}

	public static String getDevName() {
		return Build.MANUFACTURER;
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		return (info.getType() == ConnectivityManager.TYPE_WIFI) ? "wifi" : "mobile";
	}

	/** What the device is used as: 1 phone, 2 tablet (600 dp or more on its shorter side). */
	public static int getDevUse(Context context) {
		return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) ? 2 : 1;
	}

	public static boolean isConnectInternet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static boolean isScreenLocked(Context context) {
		return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/**
	 * The text with each part that regex matches (group 1 kept, the rest dropped) in color, and in
	 * style too where one is given: "Get {50%} off" with "\\{([^\\}]*)\\}" gives "Get 50% off".
	 */
	public static CharSequence changeTextColorCateg(String text, String regex, CharacterStyle style, int color) {
		SpannableStringBuilder out = new SpannableStringBuilder();
		Matcher m = Pattern.compile(regex).matcher(text);
		int last = 0;
		while (m.find()) {
			out.append(text, last, m.start());
			int start = out.length();
			out.append(m.group(1));
			out.setSpan(new ForegroundColorSpan(color), start, out.length(), 0);
			if (style != null) {
				out.setSpan(CharacterStyle.wrap(style), start, out.length(), 0);
			}
			last = m.end();
		}
		out.append(text, last, text.length());
		return out;
	}

	public static void logError(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
