// Stand-in for the Baidu location SDK (com.baidu.location), written for this project.
package com.baidu.location;

/** Settings of a {@link LocationClient}; the scan span and the address request take effect. */
public class LocationClientOption {
	public static final int GpsFirst = 1;

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean needAddress;
	boolean openGps;
	String coorType;
	LocationMode locationMode;
	int timeOut;
	int priority;
	boolean cacheDisabled;

	/** Milliseconds between fixes; below 1000 the client delivers one fix and stops. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	/** "all" asks for the address. */
	public void setAddrType(String type) {
		needAddress = "all".equals(type);
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setTimeOut(int ms) {
		timeOut = ms;
	}

	public void setPriority(int p) {
		priority = p;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}
}
