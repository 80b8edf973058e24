// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map;

/** Marker image, kept as its drawable resource id. */
public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
