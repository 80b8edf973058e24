/*
 * Fetches the user's working-day schedule and writes it into CommonData's static fields. The call
 * is asynchronous, so the fields keep their old values until a response arrives. Both network
 * failures and JSON errors are dropped without any notice.
 */
package com.dorredor.moa;

import android.text.TextUtils;

import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
	/****************获取工作天数****************/
	public static void getWorkDay(final String dateTime){
		HttpUtils httpUtils = new HttpUtils();
		
		String url = CommonData.SERVER_MYWORK_PREFIX_URL+ "getWorkDay.action";
		// Although the request is a POST, both parameters go into the URL query string, and
		// dateTime is added without URL encoding.
		url +="?staffId="+CommonData.userId + "&date="+dateTime;
		XJLogUtils.logE("url="+url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// An empty or null body leaves all fields unchanged.
					if (!TextUtils.isEmpty(responseInfo.result)) {
						// Strips the JSONP wrapper, then runs the result through
						// AnalysisUtils.analysis before JSON parsing.
						String result = AnalysisUtils.removeJsonP(responseInfo.result);
						result = AnalysisUtils.analysis(result);
						JSONObject jobj;
						try {
							jobj = new JSONObject(result);
							// If workDay is missing, the exception is thrown here, before any
							// CommonData field changes.
							String workDays = jobj.getString("workDay");
							String[] dayArr = workDays.split(";");
							CommonData.amBegin = jobj.getString("amBegin");
							CommonData.amEnd = jobj.getString("amEnd");
							CommonData.pmBegin = jobj.getString("pmBegin");
							CommonData.pmEnd = jobj.getString("pmEnd");
							
							
							// The day's bounds are the start of the morning and the end of the
							// afternoon.
							Date dBegin = DateUtils.forStr2Time(CommonData.amBegin);
							Date dEnd = DateUtils.forStr2Time(CommonData.pmEnd);
							
							CommonData.hBegin = dBegin.getHours();
							CommonData.mBegin = dBegin.getMinutes();
							CommonData.hEnd = dEnd.getHours();
							CommonData.mEnd = dEnd.getMinutes();
							String dayBegin = jobj.getString("startDay");
							// A new map replaces the old one, so code still holding the old
							// reference keeps the old data.
							CommonData.dateWork = new HashMap<String, String>();
							for (int i = 0; i < dayArr.length; i++) {
								// For entry i the key is the date from getDayAfterDay(startDay,
								// i). For example, workDay "a;b;c" yields three keys, for offsets
								// 0, 1 and 2.
								String day = DateUtils.getDayAfterDay(dayBegin, i);
								CommonData.dateWork.put(day, dayArr[i]);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// Failures are ignored and the request is not retried.
				@Override
				public void onFailure(HttpException error, String msg) {
				}
		});
	}
}
