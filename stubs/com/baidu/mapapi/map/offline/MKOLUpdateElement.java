// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map.offline;

/** A local offline package and its download state. */
public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** Downloaded part, 0..100. */
	public int ratio;
	public int status;
	/** A newer package is on the server (the stand-in has none). */
	public boolean update;
}
