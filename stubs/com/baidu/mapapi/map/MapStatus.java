// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map;

/** What part of the map is shown; the stand-in draws no map. */
public class MapStatus {
	public static class Builder {
		public Builder overlook(float overlook) {
			return this;
		}

		public MapStatus build() {
			return new MapStatus();
		}
	}
}
