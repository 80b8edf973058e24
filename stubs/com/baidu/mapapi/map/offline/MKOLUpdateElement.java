// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map.offline;

/** A local offline package and its download state. */
public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** Downloaded part, 0..100. */
	public int ratio;
	public int status;
	/** Bytes on this device and on the server (the stand-in has no map data: 0). */
	public int size;
	public int serversize;
	/** A newer package is on the server. */
	public boolean update;
}
