// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map;

/**
 * Controller of a {@link MapView}: keeps the "my location" layer (on/off and its last point), which
 * the view shows. The stand-in draws no map, so the layer's configuration and the map status change nothing.
 */
public class BaiduMap {
	private final MapView view;
	boolean myLocationEnabled;
	private MyLocationData locationData;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.showLocation();
	}

	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		view.showLocation();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}
}
