/*
 * On each intent, initialises the Baidu offline-map engine and reads the saved current city id
 * from shared preferences. It starts an offline download of that city when the city is not in the
 * local update list. Progress comes back through onGetOfflineMapState, which shows a toast when a
 * city reaches 100%. Any exception, such as a city id that is not numeric, is caught and printed.
 */
package com.dorredor.moa.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.XJLogUtils;

import java.util.ArrayList;

/**
 * 在启动之前先检索一次地图，然后判断当前的离线地图列表中是否有该地图，如果没有则发起地图下载
 * 
 */
public class CheckCurrentLocMapService extends IntentService implements
		MKOfflineMapListener {

	MKOfflineMap mOffline = new MKOfflineMap();
	String cityId;

	public CheckCurrentLocMapService(String name) {
		super(name);
	}

	public CheckCurrentLocMapService() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			mOffline.init(this);
			ArrayList<MKOLUpdateElement> localMapList = mOffline
					.getAllUpdateInfo();
			if (localMapList == null) {
				localMapList = new ArrayList<MKOLUpdateElement>();
			}
			cityId = AndroidUtils.getIns().getSP(getApplicationContext(),
					"SAVE_xc_current_cityId");
			// A download starts only when every local entry's cityID differs from the saved id.
			// For example, with entries 131 and 289 and a saved id of "131", count ends at 1
			// against len 2, so nothing starts.
			if (localMapList.size() > 0) {
				int len = localMapList.size();
				int count = 0;
				if (!TextUtils.isEmpty(cityId)) {
					for (int i = 0; i < localMapList.size(); i++) {
						if (!cityId.equals(localMapList.get(i).cityID + "")) {
							count++;
						}
					}
					if (len == count) {
						mOffline.start(Integer.parseInt(cityId));
					}
					// With local maps present and an empty city id, nothing happens.
					return;
				}
			} else {
				// With no local maps at all, any non-empty city id is downloaded.
				if (!TextUtils.isEmpty(cityId)) {
					mOffline.start(Integer.parseInt(cityId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			// For download updates, the state value is passed as the key to look up that entry's
			// progress.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				XJLogUtils.logE("------------" + update.ratio);
				if (update.ratio == 100) {
					Toast.makeText(getApplicationContext(),
							String.format("%s : %d%%", update.cityName,
									update.ratio), Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

}
