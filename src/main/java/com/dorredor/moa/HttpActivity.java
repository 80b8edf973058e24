/*
 * Abstract activity that sends GET or POST requests through one HttpUtils instance per activity.
 * Each send method first shows a progress dialog and then queues the request. When it finishes,
 * the response body goes to onSucc or the error message goes to onFail, and subclasses must
 * implement both. Neither send method closes the dialog it opened.
 */
package com.dorredor.moa;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public abstract class HttpActivity extends BaseActivity {
	HttpUtils httpUtils = new HttpUtils();
	
	/** 获得String */
	public void sendGetMethod(String url) {
		// Logs the full URL, query parameters included.
		Log.e("moa", "url=" + url);
		startProgressDialog();
		// The lock is held only while the request is queued; send returns at once and the
		// callbacks arrive later.
		synchronized (httpUtils) {
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Passes the raw body string on without parsing it.
							onSucc(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Only the message string reaches onFail; the HttpException itself is
							// dropped.
							onFail(msg);
						}
					});
		}
	}

	/** 获得String */
	public void sendPostMethod(String url, final RequestParams param) {
		startProgressDialog();
		synchronized (httpUtils) {
			httpUtils.send(HttpRequest.HttpMethod.POST, url, param,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							onSucc(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							onFail(msg);
						}
					});
		}
	}


	public abstract void onSucc(String jsonString);
	public abstract void onFail(String msg);

	
}
