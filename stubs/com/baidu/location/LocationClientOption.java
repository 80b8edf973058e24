// Stand-in for the Baidu location SDK (com.baidu.location), written for this project.
package com.baidu.location;

/** Settings of a {@link LocationClient}; only the scan span and the address request take effect. */
public class LocationClientOption {
	public static final int GpsFirst = 1;

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean needAddress;

	/** Milliseconds between fixes. */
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
	}

	public void setCoorType(String type) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setTimeOut(int ms) {
	}

	public void setPriority(int p) {
	}

	public void disableCache(boolean disable) {
	}
}
