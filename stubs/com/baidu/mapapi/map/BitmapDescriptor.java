// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map;

/** Marker image; the stand-in draws no markers. */
public class BitmapDescriptor {
}
