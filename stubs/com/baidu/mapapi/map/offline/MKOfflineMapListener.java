// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	/** type: MKOfflineMap.TYPE_*; state: for TYPE_DOWNLOAD_UPDATE the id of the package that changed. */
	void onGetOfflineMapState(int type, int state);
}
