/*
 * Reads device facts through Android system services: an emulator flag and an overseas check both
 * start from the telephony device id, the screen size comes from the window manager, and a
 * fixed-layout identifier joins the device id with the Wi-Fi MAC address. The screen getters share
 * the static width and height fields, which updateScreenSize rewrites on every call, so each
 * getter returns a freshly measured value. Diagnostic lines go to AdLog only in TEST run mode,
 * except in the location lookup and the identifier builder, which log regardless.
 */
package com.galribex.interstitial.device;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.galribex.interstitial.AdInstlTargeting;

import java.util.Locale;

/**
 * 设备信息查询类
 * 
 */
public final class DeviceInfo {

    /**
     * Shorter screen side in pixels as last measured by updateScreenSize; zero until a getter has
     * run.
     */
    private static int width;

    /**
     * Longer screen side in pixels, written together with width.
     */
    private static int height;

    public static final String[] STORE_NAMES =
        {
         "EOE", "GOOGLEMARKET", "APPCHINA", "HIAPK", "GFAN", "GOAPK", "NDUOA", "91Store", "LIQUCN",
         "ANDROIDAI", "ANDROIDD", "YINGYONGSO", "IMOBILE", "MUMAYI", "PAOJIAO", "AIBALA", "COOLAPK", "ANFONE", "APKOK",
         "360MARKET", "OTHER"};

    /**
     * 
     * 检查Emulator
     * 
     * 1、当isEmulator=0，表示不是模拟器
     * 
     * 2、当isEmulator=1，表示是模拟器
     * 
     * @param context 上下文环境
     * 
     * @return mEmulator
     */
    public static int isSimulator(Context context) {
        // Returns 1 only when a context is given and the device id is missing or equals fifteen
        // zeros; a null context skips the lookup and yields 0.
        int mEmulator = 0; // 默认是真机
        if (context != null) {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            if (imei == null || imei.equals("000000000000000")) {
                mEmulator = 1;
            }
            // The result is logged only in TEST run mode; logging never changes the returned
            // value.
            if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
                AdLog.t("isSimulator, ret=" + mEmulator);
            }
        }
        return mEmulator;

    }

    /**
     * 获取宽，高
     */
    private static void updateScreenSize(Context context) {
        // Both sides come from the default display, whichever way the device is held at the
        // moment.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DeviceInfo.width = wm.getDefaultDisplay().getWidth();
        DeviceInfo.height = wm.getDefaultDisplay().getHeight();
        // Example: a landscape display reporting 1920 by 1080 is stored as width 1080 and height
        // 1920, so the pair does not depend on orientation.
        if (DeviceInfo.width > DeviceInfo.height) { // 交换，保证宽度是较短的一边
            int x = DeviceInfo.width;
            DeviceInfo.width = DeviceInfo.height;
            DeviceInfo.height = x;
        }
    }

    /**
     * 
     * 检查运营商
     * 
     * @param context 上下文
     * 
     * @return true表示 不是中国运营商，false表示中国运营商
     */
    public static boolean isOverseas(Context context) {
        if (context == null) {
            return false; // 当不能获取到context，默认是中国运营商
        }
        TelephonyManager mTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTM.getDeviceId();

        if (imei == null || imei.equals("000000000000000")) {
            // 是模拟器或者没有安装sim卡的设备
            if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
                AdLog.t("There is no imei, or run in emulator");
            }
            return false; // 当是模拟器或者没有sim卡时，默认是中国运营商
        } else {
            // Both codes are lowercased so the comparisons below match "cn" whatever case the
            // source uses; a locale country "CN" becomes "cn".
            String countryCode = Locale.getDefault().getCountry().toLowerCase();
            String networkCode = mTM.getNetworkCountryIso().toLowerCase();

            String locale = Locale.getDefault().toString();

            if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
                AdLog.t("run in device, imei=" + imei);
                AdLog.t("countryCodeDefault=" + countryCode);
                AdLog.t("countryCodeNetwork=" + networkCode);
                AdLog.t("locale=" + locale);
            }

            // The network country is checked before the locale: network "us" gives true even when
            // the locale country is cn, and only an empty network code falls back to the locale
            // country.
            if (networkCode != null && networkCode.length() > 0) {
                return networkCode.compareTo("cn") != 0;
            }

            if (countryCode != null && countryCode.length() > 0) {
                return countryCode.compareTo("cn") != 0;
            }

            // This lookup only logs the provider and any last known coordinates; its outcome never
            // reaches the return value, and any exception is logged and swallowed.
            try {
                // 获取位置信息，应该是要获取当前物理位置的
                LocationManager loactionManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Asks for a fine-accuracy, low-power provider that may cost money and needs no
                // altitude or bearing; getBestProvider considers enabled providers only.
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                /**
                 * 返回查询条件 provider对应的名称
                 */
                String provider = loactionManager.getBestProvider(criteria, true);
                Location location = null;

                if (provider != null && provider.length() > 0) {
                    AdLog.t("provider=" + provider);
                    boolean enableGPS = loactionManager.isProviderEnabled(provider);
                    AdLog.t(provider + " enable =" + enableGPS);
                    /**
                     * 通过这个名称去获取最新的位置信息
                     */
                    location = loactionManager.getLastKnownLocation(provider);
				}
				// 如果位置不为null
                if (location != null) {
                    // getLatitude()->返回纬线
                    // getLongitude()->返回经线
                    AdLog.t("location != null");
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String locationString = latitude + "," + longitude;
                    AdLog.t("locationString=" + locationString);
                } else {
                    AdLog.t("location == null");
                }
            } catch (Exception e) {
                AdLog.t(e.toString());
            }

            // Reached only when both country codes are empty.
            return false; // 无法确定国家时，默认是中国运营商
        }
    }
	
    /**
     * 用途：获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        // Measures again on every call, so a rotation between calls does not change which side is
        // returned.
        updateScreenSize(context);
        return width;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        updateScreenSize(context);
        return height;
    }

	/**
     * 附带mac的 imei 
	 */
	public static String getDeviceIdentifier(Context context) {
		// Layout: device id padded with zeros to at least 15 characters, a colon, the MAC without
		// colons or twelve zeros, a colon, then zeros up to 32 characters. Example: a 15-digit id
		// and a 17-character MAC give 15 + 1 + 12 + 1 = 29 characters, so three zeros are
		// appended.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer deviceId = new StringBuffer();
		try {
			String imei = tm.getDeviceId();
			// A longer id is kept whole, so the result can exceed 32 characters and then gets no
			// trailing zeros.
			if (imei == null) {
				deviceId.append("000000000000000");
			}else{
				deviceId.append(imei);
			}
			while (deviceId.length() < 15) {
				deviceId.append("0");
			}

			deviceId.append(":");
			// getMacAddress returns null when the Wi-Fi lookup throws. Both null and an empty MAC
			// become twelve zeros.
			String mac = getMacAddress(context);
			if (!TextUtils.isEmpty(mac)) {
				mac = mac.replace(":", "");
			}else{
				mac = "000000000000";
			}
			deviceId.append(mac);
			deviceId.append(":");

			while (deviceId.length() < 32) {
				deviceId.append("0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AdLog.t("Failed to take mac as IMEI");
        }
		return deviceId.toString();
    }

	private static String getMacAddress(Context context) {
		// Returns null when the Wi-Fi service lookup throws, after logging the exception at debug
		// level.
		String macAddress = null;
		try {
			macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                .getMacAddress();
		} catch (Exception e) {
			Log.d("AdInstl SDK "+ "v1.1.6", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", e);
		}
		return macAddress;
	}
}
