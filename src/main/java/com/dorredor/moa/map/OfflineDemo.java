/*
 * Wraps a Baidu MKOfflineMap that onCreate initialises with this activity as its listener and that
 * onDestroy destroys. The start, stop and delete buttons parse the city id field and call start,
 * pause or remove. Every action, and every download-progress or new-package callback, re-reads
 * getAllUpdateInfo into localMapList and hands it to the inner adapter. Its rows show each
 * package's status and percentage, and let the user copy the city id back into the field or delete
 * the package.
 */
package com.dorredor.moa.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.adapter.CommonAdapter;
import com.dorredor.moa.utils.AndroidUtils;

import java.util.ArrayList;

/**
 * 离线地图：按城市id下载、暂停、删除离线包，列出本机的离线包及其下载进度。
 */
public class OfflineDemo extends BaseActivity implements MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private EditText etCity;
	private ArrayList<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();
	private LocalMapAdapter lAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offline);
		init();
		setFragTitle("离线地图", "返回", "");
		mOffline = new MKOfflineMap();
		mOffline.init(this);

		etCity = (EditText) findViewById(R.id.city);
		// 默认是定位到的当前城市
		etCity.setText(AndroidUtils.getIns().getSP(getApplicationContext(), CommonData.SAVE_xc_current_cityId));
		// The activity itself handles the clicks: onClick first passes each one to BaseActivity,
		// then acts only on these three ids.
		findViewById(R.id.start).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.del).setOnClickListener(this);

		ListView localMapListView = (ListView) findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(lAdapter);
		updateView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id != R.id.start && id != R.id.stop && id != R.id.del) {
			return;
		}
		int cityid;
		try {
			// A blank or non-numeric field, such as "beijing", throws NumberFormatException and
			// shows a toast without calling the offline map.
			cityid = Integer.parseInt(etCity.getText().toString().trim());
		} catch (NumberFormatException e) {
			AndroidUtils.getIns().showToast("请输入城市id", this);
			return;
		}
		if (id == R.id.start) {
			if (mOffline.start(cityid)) {
				AndroidUtils.getIns().showToast("开始下载离线地图. cityid: " + cityid, this);
			} else {
				AndroidUtils.getIns().showToast("无法下载该城市的离线地图", this);
			}
		} else if (id == R.id.stop) {
			if (mOffline.pause(cityid)) {
				AndroidUtils.getIns().showToast("暂停下载离线地图. cityid: " + cityid, this);
			}
		} else {
			remove(cityid);
		}
		// The list is refreshed after every parsed action, even when start, pause or remove
		// returned false.
		updateView();
	}

	private void remove(int cityid) {
		if (mOffline.remove(cityid)) {
			AndroidUtils.getIns().showToast("删除离线地图. cityid: " + cityid, this);
		}
	}

	/**
	 * 刷新本机离线包列表
	 */
	private void updateView() {
		// A null result is replaced by an empty list, so the adapter never receives null.
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter.setList(this, localMapList);
		lAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Only download-progress and new-package events trigger a refresh; other event types are
		// ignored.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE || type == MKOfflineMap.TYPE_NEW_OFFLINE) {
			updateView();
		}
	}

	@Override
	protected void onDestroy() {
		mOffline.destroy();
		super.onDestroy();
	}

	private class LocalMapAdapter extends CommonAdapter {

		LocalMapAdapter() {
			// The adapter starts with the initial empty list; updateView later swaps in each fresh
			// list through setList.
			super(OfflineDemo.this, localMapList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(con).inflate(R.layout.offline_localmap_list, parent, false);
			}
			// The element is final so the two listeners below can capture it. Both listeners are
			// set again on every getView, so a recycled row acts on its current city.
			final MKOLUpdateElement e = (MKOLUpdateElement) objList.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(e.cityName + " (" + e.cityID + ")");
			((TextView) convertView.findViewById(R.id.update)).setText(e.update ? "可更新" : "");
			String state;
			if (e.status == MKOLUpdateElement.FINISHED) {
				state = "已下载";
			} else if (e.status == MKOLUpdateElement.DOWNLOADING) {
				state = "正在下载 " + e.ratio + "%";
			} else if (e.status == MKOLUpdateElement.SUSPENDED) {
				state = "已暂停 " + e.ratio + "%";
			} else {
				// Any status other than finished, downloading or suspended falls here and shows
				// the current ratio. For example, ratio 40 reads "等待下载 40%".
				state = "等待下载 " + e.ratio + "%";
			}
			((TextView) convertView.findViewById(R.id.ratio)).setText(state);
			// 查看: 把该城市填入城市id, 以便继续下载或暂停
			convertView.findViewById(R.id.display).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etCity.setText(String.valueOf(e.cityID));
				}
			});
			convertView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove(e.cityID);
					updateView();
				}
			});
			return convertView;
		}
	}
}
