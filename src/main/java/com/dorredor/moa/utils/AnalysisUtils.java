/*
 * Extracts message text from the server's JSON replies and strips the wrapper from JSONP-style
 * strings.
 */
package com.dorredor.moa.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 解析返回的数据
 * 
 */
public class AnalysisUtils {

	public static final String ERROR_CODE = "errorcode";
	public static final String ERROR_DESC = "errordesc";
	public static final String DATE = "date";
	public static final String STATUS = "status";
	public static final String STATUS_SUCCESS = "0";


	/**
	 * 解析返回的数据
	 */
	public static String analysis(String ret) {
		XJLogUtils.logd("ret=" + ret);
		String response = null;
		try {
			JSONObject json = new JSONObject(ret);
			//返回数据成功
			if (json.getString(STATUS).equals(STATUS_SUCCESS)) {
				// 判断是否有错误描述
				response = json.getString(ERROR_DESC);
				if (TextUtils.isEmpty(response)){
					response= json.getString(DATE);
				}
			}
			else {
				response = json.getString(ERROR_DESC);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public static String removeJsonP(String str) {
		String ret = "";
		if (TextUtils.isEmpty(str)) {

		} else {
			// Drops the first five characters and the last one, so "abcd(x)" gives "x". Non-empty
			// input must be at least six characters long.
			ret = str.substring(5, str.length() - 1);
			XJLogUtils.logd("after=" + ret);
		}

		return ret;
	}
}
