/*
 * Wraps android.util.Log error, warning, info and debug calls under one fixed tag, and writes each
 * message only while CommonData.DEBUG is true.
 */
package com.dorredor.moa.utils;

import android.util.Log;

import com.dorredor.moa.CommonData;

public class XJLogUtils
{
	private static final String TAG = "com.belnolix.moa";
	public static void logE(String msg)
	{
		if(CommonData.DEBUG)
		{
			Log.e(TAG, msg);
		}
	}
	public static void logW(String msg)
	{
		if(CommonData.DEBUG)
		{
			Log.w(TAG, msg);
		}
	}
	public static void logI(String msg)
	{
		if(CommonData.DEBUG)
		{
			Log.i(TAG, msg);
		}
	}
	public static void logd(String msg)
	{
		if(CommonData.DEBUG)
		{
			Log.d(TAG, msg);
		}
	}
}
