/*
 * Wraps the Baidu LocationClient to get a single position fix, and provides distance helpers.
 * initLbs starts the client with this object as its listener. The first onReceiveLocation hands an
 * LbsItem to the IOnRecLbs set earlier and then stops the client. The static getDinstance
 * overloads measure with DistanceUtil: one gives meters between two points, the other sums a track
 * in kilometers.
 */
package com.dorredor.moa.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dorredor.moa.mywork.beans.LbsPointItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 百度定位
 */
public class BaiduLBS implements BDLocationListener {
	public LocationClient mLocationClient = null;
	private String tempcoor = "bd09ll";
	IOnRecLbs onRecLbs;

	public void setOnRecBaiDuLbs(IOnRecLbs onRec) {
		this.onRecLbs = onRec;
	}

	public class LbsItem {
		public double lat;
		public double lon;
		public String strCity;
		public String strAddr;
	}

	public interface IOnRecLbs {
		void onRectLbs(LbsItem item);
	}

	public void initLbs(Context con) {
		mLocationClient = new LocationClient(con); // 声明LocationClient类
		mLocationClient.registerLocationListener(this); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(tempcoor);// 设置坐标类型
		option.setOpenGps(true);
		// Periodic requests every 1000 ms are configured, but onReceiveLocation stops the client
		// after the first result, so each initLbs yields one fix.
		int span = 1000;
		option.setScanSpan(span);// 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location still reaches the listener, as a null item, so receivers must handle
		// null. setOnRecBaiDuLbs must have been called before the first fix arrives.
		LbsItem item = null;
		if (location != null) {
			item = new LbsItem();
			item.lat = location.getLatitude();
			item.lon = location.getLongitude();
			item.strCity = location.getCity();
			item.strAddr = location.getAddrStr();
		}
		onRecLbs.onRectLbs(item);
		mLocationClient.stop();
	}

	public void stop() {
		mLocationClient.stop();
	}

	/**
	 * 计算两点之间的距离(单位:米)
	 * @param bLat
	 * @param bLon
	 * @param eLat
	 * @param eLon
	 * @return
	 */
	public static double getDinstance(double bLat, double bLon, double eLat,
			double eLon) {
		LatLng arg0 = new LatLng(bLat, bLon);
		LatLng arg1 = new LatLng(eLat, eLon);
		double ret = DistanceUtil.getDistance(arg0, arg1);
		return ret;
	}

	/**
	 * 计算轨迹点的总距离(单位:km,保留两位小数)
	 * @param lbsList
	 * @return
	 */
	public static double getDinstance(List<LbsPointItem> lbsList)
	{
		double sum=0.0;
		// Adds each segment from point i to point i+1. It skips segments whose start point has
		// kind 2 and segments between identical coordinates.
		for(int i=0;i<lbsList.size()-1;i++)
		{
			LbsPointItem item = lbsList.get(i);
			LbsPointItem nextItem = lbsList.get(i+1);
			if(item.getPointKind()==2)
				continue;
			double bLat = item.getdLat();
			double bLon = item.getdLon();
			double eLat = nextItem.getdLat();
			double eLon = nextItem.getdLon();
			LatLng arg0 = new LatLng(bLat, bLon);
			LatLng arg1 = new LatLng(eLat, eLon);
			
			if(item.getdLat()==nextItem.getdLat()&&item.getdLon()==nextItem.getdLon())
			{
				continue;
			}
			sum = sum + DistanceUtil.getDistance(arg0, arg1);
		}
		// Converts meters to kilometers and rounds to two decimals through a DecimalFormat with US
		// symbols; 1234.567 m gives "1.23", which parses to 1.23. An empty or one-point list runs
		// no loop, and 0 is formatted as ".00", which parses to 0.0.
		sum=sum/1000;
		DecimalFormat df  = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)); // "." for Double.valueOf in any locale
		return Double.valueOf(df.format(sum));
	}
}
