// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map;

/** A change of the map status, made by {@link MapStatusUpdateFactory}. */
public class MapStatusUpdate {
}
