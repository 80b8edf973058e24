/*
 * Adds a location client on top of HttpActivity. initLbs creates the client once, sets it to high
 * accuracy with address and GPS, uses CommonData.LBSSPAN as the scan span, and registers this
 * activity as the listener. startLbs and stopLbs use that client, so initLbs must run first. The
 * empty onSucc and onFail let subclasses skip the HTTP callbacks.
 */
package com.dorredor.moa;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorredor.moa.mywork.dao.LbsPointDao;
import com.dorredor.moa.utils.XJLogUtils;

public abstract class LBSActivity extends HttpActivity implements
		BDLocationListener {
	public LocationClient mLocationClient = null;
	public LocationClientOption option;
	private String tempcoor = "bd09ll";// 坐标类型
	protected LbsPointDao lbsDao;

	protected void initLbs() {
		// The null guard keeps a repeated call from registering the listener twice.
		if (mLocationClient == null) {
			// 定位初始化
			mLocationClient = new LocationClient(this.getApplicationContext());
			// 设置自定义的定位通知监听器
			mLocationClient.registerLocationListener(this);
			// 设置定位参数
			option = new LocationClientOption();
			option.setAddrType("all");// 返回的定位结果包含地址信息
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
			option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
			option.setOpenGps(true);// 打开gps
			option.setScanSpan(CommonData.LBSSPAN);// 设置发起定位请求的间隔时间为1000ms
			mLocationClient.setLocOption(option);
		}
		// Runs on every call, even when the client already exists, so each call replaces the DAO.
		lbsDao = new LbsPointDao(this);
	}
	
	protected void stopLbs() {
		XJLogUtils.logE("stop lbs.");
		// mLocationClient is still null if initLbs has not run.
		mLocationClient.stop();
	}
	
	protected void startLbs() {
		XJLogUtils.logE("start lbs.");
		// The isStarted check makes repeated calls harmless.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	
	@Override
	public void onSucc(String jsonString) {
		
	}

	@Override
	public void onFail(String msg) {
		
	}
}
