// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/** An offline package that can be downloaded. */
public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Bytes to download (the stand-in has no map data: 0). */
	public int size;
	public ArrayList<MKOLSearchRecord> childCities;
}
