/*
 * Reports whether the device has an active network that is connected, and returns false when there
 * is no connectivity service or no active network.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class MKNetConnect {

	/** 当前是否有已连接的网络 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
