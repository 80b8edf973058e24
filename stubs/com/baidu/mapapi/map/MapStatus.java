// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** What part of the map is shown: centre, rotation and overlook (tilt) in degrees. */
public class MapStatus {
	public final LatLng target;
	public final float rotate;
	public final float overlook;

	MapStatus(LatLng target, float rotate, float overlook) {
		this.target = target;
		this.rotate = rotate;
		this.overlook = overlook;
	}

	public static class Builder {
		private float overlook;

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(null, 0, overlook);
		}
	}
}
