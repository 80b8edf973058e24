/*
 * Runs a Baidu location client that reports every CommonData.LBSSPAN ms. Each fix with plausible
 * coordinates is stored as a track point of the trip id passed in the start intent. Then the
 * trip's points returned by getLbsUploadFailList are posted to the server in one request. When the
 * response's result is "0", those same points are flagged as uploaded and written back through the
 * DAO. Each start command recreates the client, the DAO and the Utils instance.
 */
package com.dorredor.moa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.mywork.beans.LbsPointItem;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.DateUtils;
import com.dorredor.moa.utils.MD5;
import com.dorredor.moa.utils.Utils;
import com.dorredor.moa.utils.XJLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LBSService extends Service implements BDLocationListener {
	public LocationClient mLocationClient = null;
	private String tempcoor = "bd09ll";
	protected LbsPointDao lbsDao;
	private String xcId;
	private Utils utils;

	/**
	 * Must run before any fix arrives, because it creates utils and lbsDao, which
	 * onReceiveLocation uses. The previous client is stopped before being replaced, so the old and
	 * new clients do not both deliver fixes to this listener.
	 */
	protected void initLbs() {
		utils = new Utils();
		if (mLocationClient != null) {
			mLocationClient.stop(); // 再次启动时先停掉上次的定位客户端
		}
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(this); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(tempcoor);// 设置坐标类型
		option.setAddrType("all");
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setScanSpan(CommonData.LBSSPAN);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		lbsDao = new LbsPointDao(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart, leaves xcId unchanged.
		if (intent != null) {
			xcId = intent.getStringExtra("intent_flag_xc_id");
		}
		initLbs();
		XJLogUtils.logE("service recv xcId=" + xcId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		XJLogUtils.logE("service lbs destroy");
		super.onDestroy();
		// Relies on onStartCommand having run at least once, since mLocationClient is only created
		// in initLbs.
		mLocationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		XJLogUtils.logE("Lbs Service onReceiveLocation");
		double dLat = location.getLatitude();
		double dLon = location.getLongitude();
		float direct = location.getDirection();
		float speed = location.getSpeed();
		XJLogUtils.logE("dlat=" + dLat + "dlon=" + dLon + "addr=");
		// Fixes outside 1..180 on either axis are only logged and not saved. For example, a
		// 0.0,0.0 result is dropped.
		if (dLat < 1 || dLat > 180 || dLon < 1 || dLon > 180) {
			XJLogUtils.logE("recv error lat lon!");
		} else {
			XJLogUtils.logE("on rece to record");
			dLat = location.getLatitude();
			dLon = location.getLongitude();
			String lbsId = utils.getId("XC");
			// New points start with the upload-failed flag, so they stay marked as not sent until
			// a successful upload changes them.
			LbsPointItem item = new LbsPointItem(lbsId, xcId, DateUtils.getIns().getDateTime(), dLat, dLon, LbsPointItem.LBS_POINT_FLAG_MIDDLE, LbsPointItem.LBS_POINT_UPLOAD_FLAG_FAIL, location.getAddrStr(),speed, direct);
			lbsDao.saveLbs(item);
			List<LbsPointItem> lbsPoint = lbsDao.getLbsUploadFailList(xcId);
			sendLBSData(lbsPoint);
		}
	}

	/**
	 * Posts the user id, the trip id, the encoded points under "date", and an MD5 of that same
	 * string under "hmac". lbsPoint is final so that the later callback marks exactly the list
	 * that was sent. onFailure does nothing, which leaves those points flagged as not uploaded.
	 */
	private void sendLBSData(final List<LbsPointItem> lbsPoint) {
		String url = CommonData.SERVER_XINGCHE_PREFIX_URL + "uploadRecord.action";
		RequestParams param = new RequestParams();
		param.addBodyParameter("id", CommonData.userId);
		param.addBodyParameter("xcId", xcId);
		String data = getXcData(lbsPoint);
		param.addBodyParameter("date", data);
		MD5 md5 = new MD5();
		String hmac = md5.encode(data);
		param.addBodyParameter("hmac", hmac);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The body is stripped of its JSONP wrapper and decoded before parsing. A missing
				// "result" key throws JSONException, which is only printed.
				String ret = AnalysisUtils.removeJsonP(responseInfo.result);
				ret = AnalysisUtils.analysis(ret);
				try {
					JSONObject json = new JSONObject(ret);
					String result = json.getString("result");
					if (result.equals("0")) {// 成功
						for (int i = 0; i < lbsPoint.size(); i++) {
							lbsPoint.get(i).setIsUpload(LbsPointItem.LBS_POINT_UPLOAD_FLAG_OK);
						}
						lbsDao.update(lbsPoint);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 根据数据库种的轨迹点获取上传时的格式
	 */
	private String getXcData(List<LbsPointItem> pointList) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pointList.size(); i++) {
			LbsPointItem item = pointList.get(i);
			sb.append(item.getdLon()).append(",");
			sb.append(item.getdLat()).append(",");
			sb.append(item.getPointKind()).append(",");
			Date date = new Date(item.getTimeStamp().getTime());
			sb.append(DateUtils.getIns().forDateTime2Str(date));
			sb.append(";");
		}
		return sb.toString();
	}
}
