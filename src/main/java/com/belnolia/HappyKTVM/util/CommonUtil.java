/*
 * Reads this app's version code and version name from the package manager and the Wi-Fi MAC
 * address, turning each failure into 0 or an empty string.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 本应用的版本号、版本名与本机 WLAN MAC 地址
 */
public class CommonUtil {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Looks up this app's own package with no extra flags; a NameNotFoundException is
			// logged and becomes null for the two callers.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** versionCode，取不到时为 0 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** versionName，取不到时为 "" */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** WLAN 的 MAC 地址（如 "00:11:22:33:44:55"），取不到时为 "" */
	public static String getMacAddr(Context context) {
		try {
			// The application context is used for the Wi-Fi service; a missing manager, connection
			// info or address each give "", as does a SecurityException.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (SecurityException e) {
			return "";
		}
	}
}
