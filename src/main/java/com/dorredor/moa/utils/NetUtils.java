/*
 * Checks network state: general connectivity through AndroidUtils, and Wi-Fi through
 * ConnectivityManager.
 */
package com.dorredor.moa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {

	public NetUtils(Context context) {
	}

	/**
	 * 网络是否连接，同 AndroidUtils.isNetworkConnected
	 */
	public static boolean isNetworkConnected(Context context) {
		return AndroidUtils.getIns().isNetworkConnected(context);
	}

	/**
	 * WIFI 是否已连接
	 */
	public static boolean isWifiConnected(Context context) {
		// A null context gives false.
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This is null on a device without Wi-Fi, which also gives false.
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				return wifiInfo.isConnected();
			}
		}
		return false;
	}
}
