/*
 * Answers whether the device has a network connection by asking the shared AndroidUtils instance.
 */
package com.dorredor.moa.mqtt;

import android.content.Context;

import com.dorredor.moa.utils.AndroidUtils;

/**
 * 网络状态
 */
public class NetworkStateTool {

	/**
	 * 网络是否可用，同 AndroidUtils.isNetworkConnected
	 */
	public static boolean isNetworkAvailable(Context context) {
		return AndroidUtils.getIns().isNetworkConnected(context);
	}
}
