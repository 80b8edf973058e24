// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Controller of a {@link MapView}: keeps the "my location" layer (on/off, configuration, last point)
 * and the map status. In FOLLOWING and COMPASS mode a new point moves the map centre to it, and
 * COMPASS turns the map to the point's heading.
 */
public class BaiduMap {
	private final MapView view;
	private boolean myLocationEnabled;
	private MyLocationConfiguration configuration = new MyLocationConfiguration(null, true, null);
	private MyLocationData locationData;
	private MapStatus status = new MapStatus(null, 0, 0);

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.showLocation();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
		this.configuration = configuration;
		view.showLocation();
	}

	public MyLocationConfiguration getLocationConfiguration() {
		return configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		if (myLocationEnabled && data != null) {
			switch (configuration.locationMode) {
			case FOLLOWING:
				status = new MapStatus(new LatLng(data.latitude, data.longitude), status.rotate, status.overlook);
				break;
			case COMPASS:
				status = new MapStatus(new LatLng(data.latitude, data.longitude), data.direction, status.overlook);
				break;
			default:
				break;
			}
		}
		view.showLocation();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/** Applies the update at once: its overlook, and its centre where it has one. */
	public void animateMapStatus(MapStatusUpdate update) {
		MapStatus u = update.status;
		status = new MapStatus(u.target != null ? u.target : status.target, status.rotate, u.overlook);
	}

	public MapStatus getMapStatus() {
		return status;
	}
}
